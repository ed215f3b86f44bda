/*
 * Runs the photo composition editor, where an EditionView holds a background image and pasted cut
 * layers and a CutEditionZoomView shows the selected layer for erasing and edge smoothing.
 * onCreate wires both views to this activity, moves a shared stream URI onto the intent data and
 * posts the background load. Bottom menus are swapped through updateFragments, and the depth of
 * the fragment back stack decides the Save or check icon, whether leaving asks to discard, and
 * when a layer gets unselected. Gallery and cut pickers report back through onActivityResult,
 * which either reloads the background or adds a centered layer, and saving runs AsyncTaskSave with
 * a chosen size divisor and format.
 */
package com.dalneren.cut.paste.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.dalneren.cut.paste.photo.ads.AdsUtil;
import com.dalneren.cut.paste.photo.ads.Persistence;
import com.dalneren.cut.paste.photo.async.AsyncTaskFirstLoad;
import com.dalneren.cut.paste.photo.async.AsyncTaskSave;
import com.dalneren.cut.paste.photo.async.BmpUtil;
import com.dalneren.cut.paste.photo.async.IFZoomUpdate;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomDrawing;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuEraser;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuLayerOptions;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuRoot;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuSmoothOptions;
import com.dalneren.cut.paste.photo.gallery.GlideActivityFolder;
import com.dalneren.cut.paste.photo.gallery.GlideActivityGallery;
import com.dalneren.cut.paste.photo.gesture.IFZoomControl;
import com.dalneren.cut.paste.photo.ui.CutEditionZoomView;
import com.dalneren.cut.paste.photo.ui.DrawingView;
import com.dalneren.cut.paste.photo.ui.EditionView;
import com.dalneren.cut.paste.photo.ui.IFEditionViewEvents;
import com.dalneren.cut.paste.photo.ui.Layer;
import com.dalneren.cut.paste.photo.ui.MaxMinSeekBar;
import com.dalneren.cut.paste.photo.util.CameraUtil;
import com.dalneren.cut.paste.photo.util.CanvasUtil;
import com.dalneren.cut.paste.photo.util.PermissionRequest;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class EditionActivity extends AppCompatActivity  implements IFZoomControl, IFEditionViewEvents, IFEraserActivity, IFZoomUpdate{

	/**
	 * Request codes keep the permission callbacks and the results of the started pickers apart;
	 * each result is routed by comparing against these values.
	 */
	private static final int REQUEST_FOR_SAVE = 10;
	private static final int REQUEST_LOAD_EXTERNAL_IMAGE = 22;
	private static final String MENU_INFERIOR = "MENU_INFERIOR";
	public static final float MAX_PERCENT_ZOOM = 500;
	public static final float MIN_PERCENT_ZOOM = 20;
	private static int REQUEST_CHANGE_BACKGROUND = 85;
	private static int REQUEST_ADD_CUTTING = 86;
	public static int REQUEST_CHOOSE_CUT = 92;
	public static int REQUEST_START_NEW_CUT = 93;
	public static int REQUEST_GALLERY_INSIDE_PATH = 95;
	public static final String SPINNER_SELECTED_IMAGE_INDEX = "spinnerSelectedImageIndex";

	private CutEditionZoomView zoomView;
	private EditionView editionView;

	/**
	 * Set to true once the user confirms a save; isExitState reads it so that leaving after a save
	 * skips the discard confirmation.
	 */
	private boolean imageSaved = false;
	
	/**
	 * Stays null when ads were purchased, and showInterstitialAndClose checks for that before
	 * showing.
	 */
	private InterstitialAd intersticial = null;
	private AsyncTask saveTask = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		System.out.println("EditionActivity.onCreate savedInstanceState : " + savedInstanceState);
		setContentView(R.layout.activity_edition);
		editionView = (EditionView) findViewById(R.id.img);
		// The activity receives zoom, zoom-update and layer selection callbacks from the edition
		// view, so these listeners must be set before any image is loaded.
		editionView.setZoomControl(this);
		editionView.setZoomUpdate(this);
		editionView.setScreenEvents(this);
		
		this.zoomView = (CutEditionZoomView) findViewById(R.id.imgZoom);
		
		configureMainZoomSlider();
		// The wait indicator is shown here and stays visible until other code calls
		// showWait(false).
		this.showWait(true);
		
		// Must run before the load is posted, because loading takes the image URI from the intent
		// data that this step may fill in.
		receiveOutsideImage();
		
		// Both branches post the same load, so the background loads whether or not the permission
		// was already granted. Posting to the view runs the load after pending UI work such as the
		// first layout, so the measured width and height used when loading are set.
		if(PermissionRequest.verifyPermissaoLeituraEscrita(this, REQUEST_LOAD_EXTERNAL_IMAGE)){
			editionView.post(new Runnable() {
				@Override
				public void run() {
					newLoadBackgroundImage(savedInstanceState);
				}
			});
		}else{
			System.out.println("EditionActivity.onCreate NAO TINHA PERMISSAO ESCRITA");
			System.out.println("EditionActivity.onCreate FORCANDO CARREGAMENTO");
			editionView.post(new Runnable() {
				@Override
				public void run() {
					newLoadBackgroundImage(savedInstanceState);
				}
			});
		}
		
		if(!Persistence.isAdPurchase(this)){
			AdsUtil.configureAdmobBanner(this, (ViewGroup)findViewById(R.id.bannerView), "ca-app-pub-0000000000000000/0000000000" );
		}else{
			findViewById(R.id.bannerView).setVisibility(View.GONE );
		}
		
		if(!Persistence.isAdPurchase(this)){
			this.intersticial = AdsUtil.configureADMOBIntersticial(this, "ca-app-pub-0000000000000000/1111111111");
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		 // Starts with the root menu outside the back stack, so an empty back stack means the root
		 // menu is showing.
		 updateFragments(new FragmentBottomMenuRoot(), false);

	}
	
	/**
	 * A fresh start loads the image; with saved state restoreState loads it and the saved layers.
	 */
	private void newLoadBackgroundImage(final Bundle savedInstanceState){
		if(savedInstanceState == null){
			System.out.println("EditionActivity.onCreate().run CARREGANDO SEM ESTADO");
			
			new AsyncTaskFirstLoad(EditionActivity.this, 1).execute();
		}else{
			restoreState(savedInstanceState);
		}
	}
	
	/**
	 * Covers images shared from other apps, which may carry the URI only as a stream extra rather
	 * than as data.
	 */
	private void receiveOutsideImage(){
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Only SEND and VIEW actions with a MIME type and no data are rewritten; a launch with
		// data already set keeps it unchanged.
		if(Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)){
			if(type != null && intent.getData() == null){
				// Shared image arrives as a stream extra
				Uri stream  = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				System.out.println("EditionActivity.receiveOutsideImage ATUALIZANDO IMAGE DATA COM URI : " + stream);
				getIntent().setData(stream);
			}
		}
	}
	
	/**
	 * Used after a bottom fragment changes, except for the eraser; it shows the layer scroll panel
	 * and puts the zoom label back.
	 */
	private void configureEditionZoomPanel(){
		System.out.println("EditionActivity.configureEditionZoomPanel");
		findViewById(R.id.layerScroll).setVisibility(View.VISIBLE);
		TextView label = ((TextView) findViewById(R.id.txtOptionName));
		label.setText(R.string.zoom);
	}
	
	/**
	 * Slider progress is a zoom percentage: a total scale of 1.5 shows as 150, inside the fixed
	 * range of 10 to 800.
	 */
	private void configureMainZoomSlider(){
		System.out.println("EditionActivity.configureMainZoomSlider");
		findViewById(R.id.imgTransparencyOption).setVisibility(View.GONE);
		findViewById(R.id.layerScroll).setVisibility(View.VISIBLE);
		findViewById(R.id.layerScroll).setAlpha(1f);
		final MaxMinSeekBar zoomBar = (MaxMinSeekBar) findViewById(R.id.leftCenterSlider);
		TextView label = ((TextView) findViewById(R.id.txtOptionName));

		float scale = editionView.getTotalScale();
		System.out.println("EditionActivity.configureMainZoomSlider scale : "+ scale +" ; ");
		
		label.setText(R.string.zoom);
		CanvasUtil.updateSliderMaxMin(zoomBar, (int)(scale * 100), 10, 800);

		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int newProgress,
					boolean fromUser) {
				// Only touches by the user move the view; programmatic progress changes from
				// updateZoomScale arrive with fromUser false, so the slider and the view do not
				// feed back into each other.
				if(fromUser){
					// Turns percent into a scale factor, for example progress 250 gives 2.5.
					float newZoom = newProgress  / 100f;
					
					editionView.setTotalScale(newZoom);
					editionView.invalidate();
				}
			}
		});
		
		final ImageView imgTransparencyOption = (ImageView) findViewById(R.id.imgTransparencyOption);
		// Each tap moves the zoom view to its next preview background, and the icon follows the
		// count: 0 shows the tile, 1 white, 2 black.
		imgTransparencyOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(zoomView != null){
					zoomView.updateBackground();
					int countBackground = zoomView.getCountBackground();
					if(countBackground == 0){
						imgTransparencyOption.setImageResource(R.drawable.tile32);
					}else if(countBackground == 1){
						imgTransparencyOption.setImageResource(R.drawable.tile32_white);
					}else if(countBackground == 2){
						imgTransparencyOption.setImageResource(R.drawable.tile32_black);
					}
				}
				
			}
		});
		

	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("EditionActivity.onSaveInstanceState");
		super.onSaveInstanceState(outState);
		
		// The intent data and extras are kept so restoreState can put them back on the intent
		// before the image is reloaded.
		if(getIntent().getData() != null){
			System.out.println("EditionActivity.onSaveInstanceState COPIANDO GETDATA");
			outState.putParcelable("getData", getIntent().getData());
		}
		
		if(getIntent().getExtras() != null){
			outState.putBundle("extras", getIntent().getExtras());
			System.out.println("EditionActivity.onSaveInstanceState SALVANDO EXTRAS");
		}else{
			System.out.println("EditionActivity.onSaveInstanceState NAO TEM EXTRAS");
		}
		
		List<Layer> layerList = editionView.getLayerList();

			// Assigning a Layer into a Parcelable array needs Layer to implement Parcelable; the
			// whole list is stored under the key "layers".
			Parcelable[] layers = new Parcelable[layerList.size()];
			for (int i = 0; i < layerList.size(); i++) {
				layers[i] = (Layer) layerList.get(i);
			}

			outState.putParcelableArray("layers", layers);

		showLayersSize("onSaveInstanceState", outState);
	}
	
	private void showLayersSize(String label, Bundle savedInstanceState){
		if(savedInstanceState != null){
			Parcelable[] layers = savedInstanceState.getParcelableArray("layers");
			if(layers != null){
				System.out.println("EditionActivity.showLayersSize |"+label+"| : layers.length : " + layers.length);
			}else{
				System.out.println("EditionActivity.showLayersSize |"+label+"| : layers = null");
			}
		}else{
			System.out.println("EditionActivity.showLayersSize |"+label+"| : savedInstanceState = null");
		}
	}

    /**
     * Puts the saved URI and extras back on the intent, starts the background load, and then
     * re-adds each saved layer after reloading its bitmap at the view's measured size.
     */
    private void restoreState(Bundle savedInstanceState){
		System.out.println("EditionActivity.restoreState savedInstanceState : "+ savedInstanceState);
		showLayersSize("restoreState", savedInstanceState);
		if(savedInstanceState != null && editionView != null){

			if(savedInstanceState.containsKey("getData")){
				Uri getData = savedInstanceState.getParcelable("getData");
				if(getData != null){
					System.out.println("EditionActivity.restoreState COPIANDO GETDATA");
					getIntent().setData(getData);
				}
			}

			Bundle extras = savedInstanceState.getBundle("extras");
			if(extras != null){
				System.out.println("EditionActivity.restoreState COPIANDO EXTRAS");
				getIntent().putExtras(extras);
			}

			// The size is read when this runs, after the posted load has been queued behind layout
			// in onCreate.
			int w = editionView.getMeasuredWidth();
			int h = editionView.getMeasuredHeight();
			
			Parcelable[] layers = savedInstanceState.getParcelableArray("layers");

			new AsyncTaskFirstLoad(this, 1).execute();

			if(layers != null){
				System.out.println("EditionActivity.restoreState size DEPOIS : " + w +" x "+ h+" ; layers : " + layers.length);
				for (int i = 0, total = layers.length; i < total; i++) {
					Layer layer = (Layer) layers[i];
					try {
						System.out.println("EditionActivity.restoreState getState : " + layer.getState());

						// The layer bitmap is not taken from the bundle but rebuilt from the
						// layer's stored data through the content resolver; an IOException skips
						// only that layer and the loop goes on.
						layer.reloadBitmap(getContentResolver(), w, h);

						// The false flag is passed for every restored layer, unlike adddNewLayer,
						// which calls the one-argument form.
						editionView.addNewLayer(layer, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				System.out.println("EditionActivity.restoreState LAYER == NULLL");
			}
						
			editionView.invalidate();
		}
	}
	
	@Override
	public void onBackPressed() {
		System.out.println("EditionActivity.onBackPressed ");
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);
		// Leaving the eraser or smoothing menu copies the bitmap edited in the zoom view back into
		// the selected layer, so the edits survive after the zoom view is hidden.
		if(f instanceof FragmentBottomMenuEraser){
			System.out.println("EditionActivity.onBackPressed ESTAVA APAGANDO");
			getSelectedLayer().setBmp(zoomView.getLayer().getBmp());
			configureMainZoomSlider();
		}else if(f instanceof FragmentBottomMenuSmoothOptions){
            System.out.println("EditionActivity.onBackPressed ESTAVA AJUSTANDO BORDAS");
            getSelectedLayer().setBmp(zoomView.getLayer().getBmp());
            findViewById(R.id.layerScroll).setVisibility(View.VISIBLE);
		}else if(f instanceof FragmentBottomDrawing){
			editionView.setDrawing(false);
		}

		FragmentManager fm = getSupportFragmentManager();
		// A single back stack entry means this back press returns to the root menu, so the
		// selected layer is released before the pop.
		if(fm.getBackStackEntryCount() == 1){
			editionView.unselectCurrentLayer();
			editionView.invalidate();
		}
		
		if(fm.getBackStackEntryCount() > 1){
			setTitle("");
		}
		// Hides the zoom view and marks the selected layer as changed before the fragment is
		// popped.
		this.setEraserMode(false);
		super.onBackPressed();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edition_action, menu);
		return true;
	}
	

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// At the root menu the action shows Save; inside a sub-menu it shows a check that confirms
		// and leaves that menu.
		if(isMenuSalvar()){
			menu.findItem(R.id.save).setIcon(R.drawable.svg_save);
		}else{
			menu.findItem(R.id.save).setIcon(R.drawable.svg_check);
		}
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * True only at the root menu before any save, which is when leaving needs a discard
	 * confirmation.
	 */
	private boolean isExitState(){
		return getSupportFragmentManager().getBackStackEntryCount() == 0 && ! imageSaved;
	}
	
	private boolean isMenuSalvar(){
		return getSupportFragmentManager().getBackStackEntryCount() < 1;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Eraser mode is ended for every menu item before the item is handled.
		setEraserMode(false);
		if (id == R.id.save) {
			if(isMenuSalvar()){
				System.out.println("CutActivity.onOptionsItemSelected SALVAR");
				// If the permission is still missing, saveFile runs later from
				// onRequestPermissionsResult under REQUEST_FOR_SAVE.
				if(PermissionRequest.verifyPermissaoLeituraEscrita(this, REQUEST_FOR_SAVE)){
					saveFile();
				}
			}else{
				System.out.println("EditionActivity.onOptionsItemSelected APENAS OK");
				onBackPressed();
			}
			return true;
		}else if ( id ==  android.R.id.home) {
			// app icon in action bar clicked; go home
	        if(isExitState()){
	        	confirmReturn();
	        }else{
	        	onBackPressed();
	        }
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside; only Discard leaves the activity, and
	 * Cancel does nothing.
	 */
	private void confirmReturn(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_return_main));
		builder.setCancelable(false);
		
		builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showInterstitialAndClose();
			}
		});
		
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//DO NOTHING
				
			}
		});
		
		builder.show();
	}
	
	/**
	 * The interstitial is shown only when ads were not purchased, the ad is loaded and AdsUtil
	 * allows it; then finish waits for the ad to close, and in every other case the activity
	 * finishes at once.
	 */
	private void showInterstitialAndClose(){
		if(!Persistence.isAdPurchase(EditionActivity.this) && this.intersticial != null && this.intersticial.isLoaded() && AdsUtil.canShowIntersticial()){
			// The show time is recorded before display.
			AdsUtil.updateLastInsterstitialTime();
			this.intersticial.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					System.out.println("EditionActivity.onAdClosed");
					finish();
				}
			});
			intersticial.show();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("EditionActivity.onKeyUp " + keyCode);
		// Returning true consumes the key, so the default back handling does not run while the
		// confirmation dialog is open.
		if(keyCode == KeyEvent.KEYCODE_BACK && isExitState()){
			confirmReturn();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Popping with a null name and the inclusive flag empties the whole back stack.
	 */
	private void clearFragments() {
	     FragmentManager manager = getSupportFragmentManager();
	     manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	

	/**
	 * Builds a dialog listing five output sizes and the two formats, then saves in the background
	 * when the user confirms. Any error while the dialog is built is only printed, so no dialog
	 * appears.
	 */
	private void saveFile(){
		System.out.println("EditionActivity.saveFile");

		try {


			BmpUtil bmpUtil = new BmpUtil(this);
			// Only the outWidth and outHeight of these options are read below, to label the sizes.
			final BitmapFactory.Options options = bmpUtil.getBitmapOptions(0, 0);

			int maxIndex = 5;

			String[] tamanhos = new String[maxIndex];

			// Entry i-1 holds the size divided by i; for a 4000x3000 image the list is 4000x3000,
			// 2000x1500, 1333x1000, 1000x750 and 800x600.
			for (int i = maxIndex; i >= 1; i--) {
				tamanhos[i-1] = getSizeStr(options, i);
			}

			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.edition_save_options_dialog,null);

			final Spinner spinnerFileSize = view.findViewById(R.id.spinnerFileSize);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tamanhos );
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFileSize.setAdapter(adapter);


			String[] formats = { "JPG", "PNG" };

			final Spinner pickerImageFormat = view.findViewById(R.id.spinnerFileFormat);
			ArrayAdapter<String> adapterFormat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, formats);
			adapterFormat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pickerImageFormat.setAdapter(adapterFormat);





			builder.setTitle(R.string.save_options);

			builder.setView(view);



			final View imgHelpSize = view.findViewById(R.id.imgHelpSize);
			final View imgHelpFormat = view.findViewById(R.id.imgHelpFormat);

			TooltipCompat.setTooltipText(imgHelpFormat, getString(R.string.help_format));
			TooltipCompat.setTooltipText(imgHelpSize, getString(R.string.help_size));

			// A tap triggers a long click, which is what shows the tooltip text set above.
			imgHelpSize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgHelpSize.performLongClick();
				}
			});


			imgHelpFormat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgHelpFormat.performLongClick();
				}
			});

			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					System.out.println("EditionActivity.onClick selectedPosition : " + spinnerFileSize.getSelectedItemPosition());

					// Spinner position 0 maps to sample size 1, so the position plus one is the
					// same divisor used to label that entry.
					int sampleSize = spinnerFileSize.getSelectedItemPosition() + 1;
					String escolheu = getSizeStr(options, sampleSize);
					System.out.println("EditionActivity.onClick escolheu : " + escolheu + " sampleSize : " + sampleSize);

					Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

					// Position 0 is JPG; any other position keeps PNG.
					if(pickerImageFormat.getSelectedItemPosition() == 0){
						compressFormat = Bitmap.CompressFormat.JPEG;
					}

					System.out.println("EditionActivity.onClick format : " + compressFormat);

					ProgressDialog mProgress = new ProgressDialog(EditionActivity.this);
					mProgress.setMessage(getString(R.string.saving_file));
					mProgress.show();

					// Marked as saved before the task starts, so the discard confirmation is
					// skipped from here on even while the save is still running.
					imageSaved = true;
					new AsyncTaskSave(EditionActivity.this, mProgress, sampleSize, compressFormat).execute();
				}
			});

			builder.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Integer division truncates, so 4000 divided by 3 shows as 1333. With null options the label
	 * is an empty string.
	 */
	private String getSizeStr(BitmapFactory.Options options, int sampleSize){
		if(options == null){
			return "";
		}
		return (options.outWidth / sampleSize) + "x" + (options.outHeight / sampleSize);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_FOR_SAVE){
			// Only the first grant result is checked, which matches a request whose first
			// permission decides the outcome.
			if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				saveFile();
			}
		}else if(requestCode == REQUEST_GALLERY_INSIDE_PATH){
			if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openGalleryInsidePath();
            }
		}
	}
	
	public static Drawable convertDrawableToGrayScale(Drawable drawable){
	    if(drawable == null)
	        return null;

	    // mutate keeps the filter from reaching other drawables loaded from the same resource.
	    // SRC_IN with gray keeps the drawable's alpha but replaces every color, which gives a flat
	    // gray silhouette.
	    Drawable res = drawable.mutate();
	    res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	    return res;
	}
	
	/**
	 * Disables the button and swaps its icon for the gray copy; enabling restores the original
	 * icon.
	 */
	public static void setImageButtonEnabled(Context ctx, boolean enabled, ImageButton item, int iconResId) {
		item.setEnabled(enabled);
		Drawable originalIcon = ctx.getResources().getDrawable(iconResId);
		Drawable icon = enabled ? originalIcon: convertDrawableToGrayScale(originalIcon);
		item.setImageDrawable(icon);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		System.out.println("EditionActivity.onActivityResult requestCode : " + requestCode );
		// Non-OK results are ignored in every branch. A new background URI replaces the intent
		// data, and passing null forces the fresh-load path instead of a restore.
		if(requestCode == REQUEST_CHANGE_BACKGROUND && resultCode == RESULT_OK){
			System.out.println("EditionActivity.onActivityResult MUDAR BACKGROUND");
			if(intent != null && intent.getData() != null){
				editionView.post(new Runnable() {
					public void run() {
						Uri uri = intent.getData();
						System.out.println("EditionActivity.run NEWSTREAM : " + uri);
						getIntent().setData(uri);
						newLoadBackgroundImage(null);
					}
				});
			}else{
				System.out.println("EditionActivity.onActivityResult FALHA AO MUDAR BACKGROUND ");
			}
		}else if(requestCode == REQUEST_ADD_CUTTING && resultCode == RESULT_OK){
			// The check for the URI runs inside the posted runnable, so an empty result posts work
			// that does nothing.
			editionView.post(new Runnable() {
				@Override
				public void run() {
					if(intent != null && intent.getData() != null){
						Uri uri = intent.getData();
						adddNewLayer(uri);
					}
				}
			});
		}else if(requestCode == REQUEST_CHOOSE_CUT && resultCode == RESULT_OK){
			// A picked image is sent on to CutActivity, and its result comes back as
			// REQUEST_ADD_CUTTING, which adds the cut as a layer.
			editionView.post(new Runnable() {
				@Override
				public void run() {
					if(intent != null && intent.getData() != null){
						Uri uri = intent.getData();
						Intent iCut = new Intent(EditionActivity.this, CutActivity.class);
						iCut.setData(uri);
						startActivityForResult(iCut, REQUEST_ADD_CUTTING );
					}
				}
			});
		}else if(requestCode == REQUEST_START_NEW_CUT && resultCode == RESULT_OK){
			if(intent != null && intent.getData() != null){
				Uri uri = intent.getData();
				adddNewLayer(uri);
			}
			
		}
	}
	
	/**
	 * Loads the cut at the edition view's measured size, adds it as a new layer centered on the
	 * background, and opens the layer options menu on the back stack. The work is posted, so it
	 * runs after the view is measured even when called from onActivityResult.
	 */
	public void adddNewLayer(final Uri uri){
		editionView.post(new Runnable() {
			@Override
			public void run() {
				try{
					Bitmap bmpCut = new CameraUtil().loadStream(getContentResolver(), uri, editionView.getMeasuredWidth(), editionView.getMeasuredHeight());
					if(bmpCut != null){
						if(editionView != null){
							Layer layer = new Layer();
							System.out.println("EditionActivity.run setSourceUri() " + uri + " ; hascode : " + layer.hashCode() );
							layer.setSourceUri(uri);
							layer.setBmp(bmpCut);
							Layer bmpLayer = editionView.getBmpLayer();
							if(bmpLayer != null && bmpLayer.getBmp() != null){
								// center the new layer on the background image
								int centerX = bmpLayer.getBmp().getWidth() / 2 - bmpCut.getWidth() / 2;
								// Centers by top-left offset: a 1000x800 background and a 400x200
								// cut give x 300 and y 300. A cut larger than the background gets
								// a negative offset.
								int centerY = bmpLayer.getBmp().getHeight() / 2 - bmpCut.getHeight() / 2;
								layer.getState().setX(centerX);
								layer.getState().setY(centerY);
							}else{
								System.out.println("EditionActivity.run EVITANDO CRASH. por algum motivo ainda nao tinha bitmap");
							}
							editionView.addNewLayer(layer);
							// The layer menu is added to the back stack, so back returns to the
							// root, where the single-entry check in onBackPressed unselects the
							// layer.
							updateFragments(new FragmentBottomMenuLayerOptions(), true);
							editionView.invalidate();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void updateZoomScale(String text, int percent) {
		System.out.println("EditionActivity.updateZoomScale " + text + " ; progress : " + percent + " ; percent : " + percent);
		CanvasUtil.updateSliderMaxMin((MaxMinSeekBar) findViewById(R.id.leftCenterSlider), percent, 10, 800);
	}
	
	/**
	 * The indeterminate drawable is tinted with the accent color on every call; a missing progress
	 * bar only logs a message.
	 */
	private void executeWait(ContentLoadingProgressBar progress, boolean wait) {
		if (progress != null) {
			if (progress.getIndeterminateDrawable() != null) {
				int color = ContextCompat.getColor(this, R.color.colorAccent);
				progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
			if (wait) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}
		}else{
			System.out.println("EditionActivity.executeWait EVITANDO CRASH");
		}
	}

	public void showWait(boolean wait){
		executeWait((ContentLoadingProgressBar)findViewById(R.id.mainWait), wait);
	}

	public void setDrawing(boolean drawing) {
		editionView.setDrawing(drawing);
	}

	public void invalidate() {
		editionView.invalidate();
	}

	/**
	 * Looks the view up by id again instead of using the field, and skips both steps when it is
	 * not found.
	 */
	public void centralizarZoom() {
		EditionView editionView = (EditionView) findViewById(R.id.img);
		if(editionView != null){
			editionView.centralizarZoom();
			editionView.invalidate();
		}
	}
	
    /**
     * Confirming this dialog finishes the activity, unlike the two dialogs below, whose OK only
     * closes them.
     */
    public void showAlertDialog(String msg){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        builder.show();
    }
    

    /**
     * The exception's class name becomes the title and its message the body.
     */
    public void showErrorDialog(Throwable e){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(e.getMessage());
        builder.setTitle(e.getClass().getName());
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
	
    public void showTextDialog(String msg){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

	@Override
	public void updateFragments(Fragment fragmentInferior, boolean addToBackStack) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragmentInferior, fragmentInferior, MENU_INFERIOR);
			if(addToBackStack){
				transaction.addToBackStack(null);
			}

			// The commit is asynchronous, so the new fragment is not attached yet when this
			// returns. Any exception, such as committing after state was saved, is only printed.
			transaction.commit();

			// The eraser keeps the panel that setEraserMode prepared; every other menu resets the
			// zoom panel label.
			if(!(fragmentInferior instanceof FragmentBottomMenuEraser)){
				configureEditionZoomPanel();
			}
			System.out.println("EditionActivity.updateFragments " + fragmentInferior);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The zoom and move callbacks from IFZoomControl need no action here.
	 */
	@Override
	public void zoomMore(boolean sucess) {
	}

	@Override
	public void zoomLess(boolean sucess) {
	}

	@Override
	public void moveUpUpdate(boolean bLeft) {
	}

	@Override
	public void moveDownUpdate(boolean bLeft) {
	}

	@Override
	public void moveLeftUpdate(boolean bLeft) {
	}

	@Override
	public void moveRightUpdate(boolean bLeft) {
	}

	public Layer getSelectedLayer(){
		return editionView.getSelectedLayer();
	}

	@Override
	public Layer getZoomSelectedLayer(){
		// Reads the layer shown in the zoom view, which may differ from the edition view's
		// selected layer while editing.
		return zoomView.getSelectedLayer();
	}

	public EditionView getEditionView() {
		return (EditionView) findViewById(R.id.img);
	}

	/**
	 * Turning the mode on copies the selected layer into the zoom view, together with a bitmap
	 * reloaded from its source at the view size (null if reloading fails), and shows the
	 * transparency toggle. Turning it off hides the zoom view. Nothing happens when either view
	 * or, for the on case, the selected layer is missing.
	 */
	public void setEraserMode(boolean mode) {
		System.out.println("EditionActivity.setEraserMode " + mode);
		if(zoomView != null && editionView != null){
			Layer selectedLayer = editionView.getSelectedLayer();

			if(mode){
				if(editionView != null && selectedLayer != null){
					Bitmap reloadBmp = null;
					try {
						int w = editionView.getMeasuredWidth();
						int h = editionView.getMeasuredHeight();
						reloadBmp = selectedLayer.generateReloadBitmap(getContentResolver(), w, h);
					} catch (IOException e) {
						e.printStackTrace();
					}
					zoomView.setImageBitmap(selectedLayer.getBmp(), reloadBmp, selectedLayer.getSourceUri(), selectedLayer.getInSampleSize());
					zoomView.setVisibility(View.VISIBLE);
					zoomView.invalidate();
					findViewById(R.id.imgTransparencyOption).setVisibility(View.VISIBLE);
				}
			}else{
				if(selectedLayer != null){
					selectedLayer.getState().changed = true;//para não ficar no cache
				}
				zoomView.setVisibility(View.GONE);

				editionView.invalidate();
			}
		}
	}

	/**
	 * Multiplies by density over the 160 dpi baseline: 10 at 480 dpi gives 30.
	 */
	public float getDp(float px){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return px * (dm.densityDpi / 160f);
	}

	@Override
	public void invalidateView() {
		if(editionView != null){
			editionView.invalidate();
		}
		if(zoomView != null){
			zoomView.invalidate();
		}
	}

	@Override
	public void translatePanelVisible(boolean visible) {
	}

	/**
	 * Empties the back stack and puts the root menu outside it, so the Save icon and the discard
	 * confirmation apply again.
	 */
	@Override
	public void layerUnselected() {
		System.out.println("EditionActivity.layerUnselected");
		clearFragments();
		updateFragments(new FragmentBottomMenuRoot(), false);
	}

	@Override
	public void layerSelected(Layer layer) {
		clearFragments();
		updateFragments(new FragmentBottomMenuLayerOptions(), true);
	}

	public DrawingView getDrawView() {
		return editionView.getDrawView();
	}

	public void openNormalGallery(){
		openNormalGallery(REQUEST_CHANGE_BACKGROUND);
	}

	/**
	 * Uses the system picker; when no app handles ACTION_PICK, the in-app gallery is started with
	 * the same request code, so the result is handled the same way.
	 */
	private void openNormalGallery(int requestCode){
		try{
			System.out.println("EditionActivity.openNormalGallery REQUEST : " + requestCode);
			Intent gallery =
					new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(gallery, requestCode);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
			startActivityForResult(new Intent(this, GlideActivityGallery.class), requestCode );
		}
	}

    public void openGalleryInsidePath(){
	    openGalleryInsidePath(REQUEST_ADD_CUTTING);
    }

    /**
     * Opens the in-app folder gallery limited to the "Cuts" bucket, and its result arrives under
     * the given request code. The return value is null.
     */
    private String openGalleryInsidePath(int requestCode){
        Intent i = new Intent(this, GlideActivityFolder.class);

        new CameraUtil().getCutPasteFolder();
		i.putExtra("title", getString(R.string.add_cut));

		System.out.println("EditionActivity.openGalleryInsidePath");
		i.putExtra("bucket", "Cuts" );

        startActivityForResult(i, requestCode);
        return null;
    }

}
