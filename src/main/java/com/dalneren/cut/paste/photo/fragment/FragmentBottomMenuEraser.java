/*
 * Bottom menu for the eraser screen: it wires undo, restore and five tool buttons to the layer
 * currently selected in the hosting IFEraserActivity and the activity's CutEditionZoomView. All
 * tools share one slider owned by the activity; each selection swaps the slider's label, range,
 * value and change listener, so only the most recently chosen tool reacts to slider moves. The
 * selected button is marked by its background colour, and lastSelection remembers the last drawing
 * mode so reselectLastAction can restore it later. updateFragment and showUndo decide whether the
 * undo or the restore button is shown.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalneren.cut.paste.photo.IFEraserActivity;
import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.ui.CutEditionZoomView;
import com.dalneren.cut.paste.photo.ui.IFEraserFragment;
import com.dalneren.cut.paste.photo.ui.Layer;
import com.dalneren.cut.paste.photo.ui.MaxMinSeekBar;
import com.dalneren.cut.paste.photo.util.CanvasUtil;
import com.dalneren.cut.paste.photo.util.EraserEffect;

public class FragmentBottomMenuEraser extends Fragment implements IFEraserFragment{	
	
	/**
	 * Highlight colour for the active tool button; select() detects "already selected" by
	 * comparing a button's ColorDrawable background against this exact value.
	 */
	private int SELECTED_COLOR = 0x2f444444;
	/**
	 * Button id of the last mode chosen among eraser, magic, manual restore and zoom; cursor
	 * offset never writes it, so choosing that tool leaves the previous mode recorded here.
	 */
	private int lastSelection = R.id.btnEraser;
	
	public FragmentBottomMenuEraser() { }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated first and returned even on the early exits below, so with no activity or no
		// selected layer the menu is shown but none of its buttons get listeners.
		View v = inflater.inflate(R.layout.fragment_menu_eraser, container, false);
		 
		final IFEraserActivity ac = (IFEraserActivity) getActivity();
		if (ac==null) return v;
		if (ac.getZoomSelectedLayer()==null) return v;
		
		getActivity().setTitle(R.string.eraser);
		ac.invalidateView();
		View scroll = ac.findViewById(R.id.layerScroll);
		if (scroll!=null){
			scroll.setVisibility(View.VISIBLE);
		}
		
		final CutEditionZoomView cutEditionZoomView = ((CutEditionZoomView)ac.findViewById(R.id.imgZoom));
		if (cutEditionZoomView!=null){
			// Hands this fragment to the zoom view as its IFEraserFragment.
			cutEditionZoomView.setEraserFragment(this);
		}else{
			System.out.println("FragmentBottomMenuEraser.onCreateView ------------- NAO DEVERIA ACONTECER");
		}
		final Layer layer = ac.getZoomSelectedLayer();
		final MaxMinSeekBar slider = (MaxMinSeekBar)ac.findViewById(R.id.leftCenterSlider);
		// Starts with undo hidden and restore shown and enabled, before any edit exists.
		showUndo(v, false, true);
		if (layer==null) return v;
		if (layer.getState()==null) return v;
		// Captured once here and passed on to confirmRestore.
		final EraserEffect eraserEffect =  layer.getEraserEffect();
		
		// Highlights the eraser button and puts the layer into MANUAL mode, so the screen opens
		// with the manual eraser active.
		selectManualEraser(v);
		v.findViewById(R.id.btnUndo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				System.out.println("FragmentBottomEraserOptions.onClick btnUndo");
				if (ac==null) return;
				if (layer==null) return;
				if (layer.getState()==null) return;
				
				fadeHide(ac.findViewById(R.id.layerScroll));
				uncheckAll(ac, v);
				
				// Reads the selected layer again at click time instead of using the captured one,
				// so undo works on whichever layer is selected now; its canUndo/canRedo result
				// then decides which of undo or restore stays visible.
				Layer zoomSelectedLayer = ac.getZoomSelectedLayer();
				if (zoomSelectedLayer!=null && zoomSelectedLayer.getEraserEffect()!=null){
					EraserEffect effect = zoomSelectedLayer.getEraserEffect();
					effect.undo(zoomSelectedLayer.getBmp());
					updateFragment(effect.canUndo(), effect.canRedo());
				}else{
					System.out.println("FragmentBottomMenuEraser.onClick ERRO ERASER EFFECT = NULL");
				}
				ac.invalidateView();
			}
		});
		v.findViewById(R.id.btnRestore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuEraser.onClick btnRestore");
				fadeHide(ac.findViewById(R.id.layerScroll));
				uncheckAll(ac, v);
				confirmRestore(getActivity(), ac, layer, eraserEffect, v);
			}
		});
		v.findViewById(R.id.btnCursorOffset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuEraser.onClick btnCursorOffset");
				// select returns false when this button was already highlighted; that click only
				// clears the highlight and hides the layer strip, and the layer's mode is left
				// unchanged.
				if (select(ac, v, view)){
					selectCursorOffset(layer, v, slider);
				}
				cutEditionZoomView.invalidate();
			}
		});
		v.findViewById(R.id.btnMagic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuEraser.onClick btnMagic");
				if (select(ac, v, view)){
					selectMagicItem(layer, v, slider);
				}
				cutEditionZoomView.invalidate();
			}
		});
		v.findViewById(R.id.btnEraser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuEraser.onClick btnEraser");
				if (select(ac, v, view)){
					selectManualEraserItem(layer, v, slider);
				}
				cutEditionZoomView.invalidate();
			}
		});
		v.findViewById(R.id.btnManualRestore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { System.out.println("FragmentBottomMenuEraser.onClick btnManualRestore");

				if (select(ac, v, view)){
					selectManualRestoreItem(layer, v, slider);
				}
				cutEditionZoomView.invalidate();


			}
		});
		v.findViewById(R.id.btnZoom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { System.out.println("FragmentBottomMenuEraser.onClick btnZoom");
				if (select(ac, v, view)){
					selectZoomOption(layer, v, slider);
				}
				cutEditionZoomView.invalidate();


			}
		});
		return v;
	
	}
	/**
	 * Fades the view out over 400 ms and makes it INVISIBLE at the end, so it keeps its place in
	 * the layout.
	 */
	private void fadeHide(final View viewToFade) {
		System.out.println("FragmentBottomMenuEraser.fadeHide");
		// An alpha of 0 means it is already hidden; returning here avoids setting alpha back to 1
		// and replaying the fade.
		if (viewToFade.getAlpha()==0){
			System.out.println("FragmentBottomMenuEraser.fadeHide JA ESTAVA OCULTO");
			return;//nem faz
		}
		viewToFade.setAlpha(1f);
		viewToFade.setVisibility(View.VISIBLE);
		viewToFade.animate()
	    .alpha(0f)
	    .setDuration(400)
	    .setListener(new AnimatorListenerAdapter() {
	        @Override
	        public void onAnimationEnd(Animator animation) {
	        	viewToFade.setVisibility(View.INVISIBLE);
	        }
	    });
	}

	/**
	 * Fades the view in from fully transparent over 400 ms.
	 */
	private void fadeVisible(final View viewToFade) {
		viewToFade.setAlpha(0f);
		viewToFade.setVisibility(View.VISIBLE);
		viewToFade.animate()
	    .alpha(1f)
	    .setDuration(400)
	    .setListener(null);
	}

	/**
	 * Toggles the clicked tool button and returns true only when it became the active one. Every
	 * other button is cleared first, so at most one stays highlighted. A background that is not a
	 * ColorDrawable counts as unselected.
	 */
	private boolean select(final IFEraserActivity activity, View v, View view) {
		int selectedColor=0;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            selectedColor = ((ColorDrawable) background).getColor();
		
		if (selectedColor==SELECTED_COLOR){
			//JA ESTA SELECIONADO
			fadeHide(activity.findViewById(R.id.layerScroll));
			uncheckAll(activity, v);
			return false;
		}else{
			uncheckAll(activity, v);
	        fadeVisible(activity.findViewById(R.id.layerScroll));
			view.setBackgroundColor(SELECTED_COLOR);
			return true;
		}
		
	}

	/**
	 * Switches the layer to AUTO mode and binds the slider to the static Layer.THRESHOLD, range 1
	 * to 30. Because THRESHOLD is static, a value set here applies to every layer, not just this
	 * one.
	 */
	private void selectMagicItem(final Layer layer, View v, final MaxMinSeekBar slider) {
		final FragmentActivity activity = getActivity();
		if (activity==null) return;
		layer.setEraserMode(Layer.ERASER_MODE.AUTO);
		lastSelection = R.id.btnMagic;

		((TextView)activity.findViewById(R.id.txtOptionName)).setText(R.string.threshold);
		System.out.println("FragmentBottomMenuEraser.selectMagicItem "+Layer.THRESHOLD);
		CanvasUtil.updateSliderMaxMin(slider, Layer.THRESHOLD, 1, 30);
		slider.setValue(Layer.THRESHOLD);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					Layer.THRESHOLD  = progress;
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	/**
	 * Binds the slider to the zoom view's vertical cursor offset in the range -150 to 150, applied
	 * unscaled. The current offset is truncated to int, so 12.7 starts the slider at 12.
	 */
	private void selectCursorOffset(final Layer layer, View v, final MaxMinSeekBar slider) {
		final FragmentActivity activity = getActivity();
		if (activity==null) return;
		layer.setEraserMode(Layer.ERASER_MODE.CURSOR_OFFSET);
		final CutEditionZoomView cutEditionZoomView = ((CutEditionZoomView)activity.findViewById(R.id.imgZoom));
		
		((TextView)activity.findViewById(R.id.txtOptionName)).setText(R.string.offset);
		CanvasUtil.updateSliderMaxMin(slider, (int)cutEditionZoomView.getyOffset(), -150, 150);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					cutEditionZoomView.setyOffset((float)progress);
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}
	/**
	 * Used at startup and after a successful restore to force the eraser tool on. It calls select
	 * directly, so if the eraser button is already highlighted, the call only clears the highlight
	 * and hides the strip before MANUAL mode is applied.
	 */
	private void selectManualEraser(View v) {
		if (getActivity()==null) return;
		final IFEraserActivity activity = ((IFEraserActivity)getActivity());
		final Layer layer = activity.getZoomSelectedLayer();
		final MaxMinSeekBar slider = (MaxMinSeekBar) activity.findViewById(R.id.leftCenterSlider);
		
		select(activity, v, v.findViewById(R.id.btnEraser));
		
		selectManualEraserItem(layer, v, slider);
		
	}
	private void selectManualEraserItem(final Layer layer, View v, final MaxMinSeekBar slider) {
		final FragmentActivity activity = getActivity();
		if (activity==null) return;
		((TextView)activity.findViewById(R.id.txtOptionName)).setText(R.string.eraser_size);
		System.out.println("FragmentBottomMenuEraser.selectManualEraserItem");

		layer.setEraserMode(Layer.ERASER_MODE.MANUAL);
		lastSelection = R.id.btnEraser;

		// The radius is a fraction scaled by 100 for the integer slider, range 1 to 15. A radius
		// of 0.08 shows as 8, and moving the slider to 12 stores 0.12.
		CanvasUtil.updateSliderMaxMin(slider, (int)(100*layer.getState().getRadiusEraser()), 1, 15);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					layer.getState().setRadiusEraser((float)progress/100f);
					if (getActivity()!=null){
						View v = getActivity().findViewById(R.id.imgZoom);
						v.invalidate();
					}
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}
	
	/**
	 * Same slider mapping as the manual eraser, with the same shared radius from the layer state,
	 * but it puts the layer into RESTORE mode.
	 */
	private void selectManualRestoreItem(final Layer layer, View v, final MaxMinSeekBar slider) {
		final FragmentActivity activity = getActivity();
		if (activity==null) return;
		((TextView)activity.findViewById(R.id.txtOptionName)).setText(R.string.restore_size);
		System.out.println("FragmentBottomMenuEraser.selectManualRestoreItem");

		layer.setEraserMode(Layer.ERASER_MODE.RESTORE);
		lastSelection = R.id.btnManualRestore;
		
		CanvasUtil.updateSliderMaxMin(slider, (int)(100*layer.getState().getRadiusEraser()), 1, 15);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					layer.getState().setRadiusEraser((float)progress/100f);
					if (getActivity()!=null){
						View v = getActivity().findViewById(R.id.imgZoom);
						v.invalidate();
					}
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	private void selectZoomOption(final Layer layer, View v, final MaxMinSeekBar slider) {
		System.out.println("FragmentBottomMenuEraser.selectZoomOption");
		final FragmentActivity activity = getActivity();
		if (activity==null) return;
		
		final CutEditionZoomView cutEditionZoomView = ((CutEditionZoomView)activity.findViewById(R.id.imgZoom));
		
		((TextView)activity.findViewById(R.id.txtOptionName)).setText(R.string.zoom);
		System.out.println("FragmentBottomMenuEraser.selectZoomOption zoomValue v2 : "+cutEditionZoomView.getZoomValue());
		layer.setEraserMode(Layer.ERASER_MODE.ZOOM);
		lastSelection = R.id.btnZoom;
		
		// Zoom is shown as a percentage clamped to the slider range 50 to 1000. A zoom of 0.3
		// gives 30 and is raised to 50; 12.0 gives 1200 and is cut to 1000. A slider value of 250
		// sets scale 2.5.
		int zoomValue = Math.min(1000,Math.max((int)(100*cutEditionZoomView.getZoomValue()), 50));
		System.out.println("FragmentBottomMenuEraser.selectZoomOption ZOOMVALUE : "+zoomValue);
		
		CanvasUtil.updateSliderMaxMin(slider, zoomValue, 50, 1000);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					cutEditionZoomView.setZoomScale((float)progress/100f);
					if (getActivity()!=null){
						View v = getActivity().findViewById(R.id.imgZoom);
						v.invalidate();
					}
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}
	
	/**
	 * Clears the highlight on all five tool buttons. A missing btnCursorOffset is taken to mean
	 * the menu layout is absent, and nothing is changed.
	 */
	private void uncheckAll(final IFEraserActivity activity, View v) {
		if (v==null) return;
		if (v.findViewById(R.id.btnCursorOffset)==null) return;
		v.findViewById(R.id.btnCursorOffset).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.btnMagic).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.btnEraser).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.btnManualRestore).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.btnZoom).setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Asks for confirmation before replacing the zoom view's layer bitmap with the layer's
	 * restored bitmap. The dialog cannot be cancelled, so it closes only through one of its two
	 * buttons.
	 */
	private void confirmRestore(final Activity activity, final IFEraserActivity ac, final Layer layer, final EraserEffect eraserEffect, final View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.restore_image);
		dialog.setMessage(getString(R.string.dialog_return_main));
		dialog.setCancelable(false);
				
		dialog.setPositiveButton( getString(R.string.discard),
	      new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        	
	        	CutEditionZoomView cutEditionZoomView = ((CutEditionZoomView)ac.findViewById(R.id.imgZoom));
	        	try{
	        		Bitmap copy = layer.getRestoredBitmap();
	        		
	        		// Installs a mutable ARGB_8888 copy, so later erasing draws on the copy and
	        		// not on the bitmap returned by getRestoredBitmap.
	        		cutEditionZoomView.getLayer().setBmp(copy.copy(Bitmap.Config.ARGB_8888, true));
		        	cutEditionZoomView.invalidate();
		        	
		        	Toast.makeText(getActivity(), getString(R.string.success_restore), Toast.LENGTH_SHORT).show();
		        	selectManualEraser(getView());
	        	}catch(Throwable t){
	        		t.printStackTrace();
	        		Toast.makeText(activity, "Error : "+t.getMessage(), Toast.LENGTH_SHORT).show();
	        	}
	        	// Runs after both success and failure, so the activity's view is refreshed either
	        	// way.
	        	ac.invalidateView();
	          }
	      });
	
		
		dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
							
			}
		});
		
		dialog.show();
		
		
	}

	@Override
	public void reselectLastAction() {
		System.out.println("FragmentBottomMenuEraser.reselectLastAction");
		if (getActivity()==null) return;
		final IFEraserActivity activity = ((IFEraserActivity)getActivity());
		final Layer layer = activity.getZoomSelectedLayer();
		if (layer!=null && layer.getState()!=null){
			View v = getView();
			
			// With zoom last selected, it returns before the final invalidate, so nothing is
			// hidden, changed or redrawn.
			if (lastSelection==R.id.btnZoom){
				System.out.println("FragmentBottomMenuEraser.reselectLastAction faz nada, estava na opcao de zoom");
				return;//FAZ NADA
			}else{
				fadeHide(activity.findViewById(R.id.layerScroll));
				if (lastSelection==R.id.btnEraser){
					layer.setEraserMode(Layer.ERASER_MODE.MANUAL);
				}else if (lastSelection==R.id.btnMagic){
					layer.setEraserMode(Layer.ERASER_MODE.AUTO);
				}else if (lastSelection==R.id.btnManualRestore){
					layer.setEraserMode(Layer.ERASER_MODE.RESTORE);
				}
				uncheckAll(activity, v);
			}
		}
		
		CutEditionZoomView cutEditionZoomView = ((CutEditionZoomView)activity.findViewById(R.id.imgZoom));
		cutEditionZoomView.invalidate();
		
	}

	@Override
	public void updateFragment(boolean undo, boolean redo) {
		System.out.println("FragmentBottomEraserChoose.updateFragment nada para fazer canUndo : "+undo+" ; canRedo : "+redo);
		// Restore is offered exactly when undo is not available, so the two buttons never appear
		// together.
		showUndo(getView(), undo, !undo);
	}
	
	/**
	 * showUndo wins over showRestore. When neither is wanted, restore is dimmed to 0.2 alpha,
	 * disabled and removed from the layout.
	 */
	private void showUndo(View v, boolean showUndo, boolean showRestore){
		if (v==null) return;
		if (showUndo){
			v.findViewById(R.id.btnRestore).setVisibility(View.GONE);
			
			v.findViewById(R.id.btnUndo).setVisibility(View.VISIBLE);
			v.findViewById(R.id.btnUndo).setAlpha(1f);
			v.findViewById(R.id.btnUndo).setEnabled(true);
		}else{
			v.findViewById(R.id.btnUndo).setVisibility(View.GONE);
			
			if (showRestore){
				v.findViewById(R.id.btnRestore).setAlpha(1f);
				v.findViewById(R.id.btnRestore).setEnabled(true);
				v.findViewById(R.id.btnRestore).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.btnRestore).setAlpha(0.2f);
				v.findViewById(R.id.btnRestore).setEnabled(false);
				v.findViewById(R.id.btnRestore).setVisibility(View.GONE);
			}
		}
	}

	
	
}
