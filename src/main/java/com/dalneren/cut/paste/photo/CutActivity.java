/*
 * Loads an image from the launching intent into a CutEditionView where the user outlines a region,
 * cuts that region out on a background task into a CutEditionZoomView for erasing or smoothing,
 * and then writes the selected layer as a PNG. The saved Uri goes back to the caller or on to
 * CutDoneActivity. The fragment back-stack depth in R.id.fragmentInferior tracks the screen: 0 is
 * the outline screen, 1 is the eraser after CutTask, and 2 is the smoothing options. Back, home
 * and menu handling all branch on that depth. Both views share the left zoom slider, and mDialog
 * holds whichever help or save dialog is showing.
 */
package com.dalneren.cut.paste.photo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener;
import com.dalneren.cut.paste.photo.ads.AdsUtil;
import com.dalneren.cut.paste.photo.ads.Persistence;
import com.dalneren.cut.paste.photo.async.IFZoomUpdate;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuEraser;
import com.dalneren.cut.paste.photo.fragment.FragmentBottomMenuSmoothOptions;
import com.dalneren.cut.paste.photo.fragment.FragmentCutDefault;
import com.dalneren.cut.paste.photo.gesture.IFZoomControl;
import com.dalneren.cut.paste.photo.ui.CutEditionView;
import com.dalneren.cut.paste.photo.ui.CutEditionZoomView;
import com.dalneren.cut.paste.photo.ui.HandDrawView.MODE;
import com.dalneren.cut.paste.photo.ui.Layer;
import com.dalneren.cut.paste.photo.ui.MaxMinSeekBar;
import com.dalneren.cut.paste.photo.util.CameraUtil;
import com.dalneren.cut.paste.photo.util.CanvasUtil;
import com.dalneren.cut.paste.photo.util.PermissionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * 
 * Activity pra recortar imagem.
 *
 */
public class CutActivity extends AppCompatActivity implements IFZoomControl, IFZoomUpdate, IFEraserActivity{

	/**
	 * Tag given to every bottom-menu fragment that updateFragments places in
	 * R.id.fragmentInferior.
	 */
	private static final String MENU_INFERIOR = "MENU_INFERIOR";

	/**
	 * Request code passed to the permission check; onRequestPermissionsResult matches it to resume
	 * saving once access is granted.
	 */
	private static final int REQUEST_FOR_SAVE = 10;

	/**
	 * Help or save-options dialog now on screen; its dismiss listener resets this to null, so
	 * onPause and the popup actions only dismiss a live dialog.
	 */
	private AlertDialog mDialog;

	/**
	 * Stays null when an ad purchase is recorded; showInterstitialAndClose then finishes straight
	 * away.
	 */
	private InterstitialAd intersticial = null;

	/**
	 * zoomImg shows the extracted cut at the eraser stage; img shows the source image the outline
	 * is drawn on.
	 */
	private CutEditionZoomView zoomImg;
	private CutEditionView img;
	
	/**
	 * Selects the outline shape drawn on img; handed out through
	 * getmOnNavigationItemSelectedListener.
	 */
	private OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new OnNavigationItemSelectedListener() {
		
	    @Override
	    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.manual:
	            	// Help appears only when switching into manual mode from another mode and the
	            	// stored preference still allows it, so reselecting manual does not reopen it.
	            	if(img.getDrawMode() != MODE.MANUAL && Persistence.isShowManualCutHelp(CutActivity.this)) {
	            		showHelpDialog(true);
	            	}
	                img.setDrawMode(MODE.MANUAL);
	                return true;
	            case R.id.rectangular:
	            	img.setDrawMode(MODE.RETANGULAR);
	                return true;
	            case R.id.circle:
	            	img.setDrawMode(MODE.CIRCLE);
	                return true;
	        }
	        // Unmatched items return false, so the navigation view does not mark them selected.
	        return false;
	    }
	};

	private void clearFragments() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, bringing the depth back to
		// 0.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Binds the left slider to img's total scale as a percentage, bounded to 10..800 (0.1x to 8x).
	 * For example, a scale of 1.5 shows 150, and dragging to 250 sets the scale to 2.5. It also
	 * wires the background toggle button.
	 */
	private void configureMainZoomSlider() {
		System.out.println("EditionActivity.configureMainZoomSlider");
		findViewById(R.id.layerScroll).setVisibility(View.VISIBLE);
		findViewById(R.id.layerScroll).setAlpha(1f);
		setTitle(R.string.cut_image);
		MaxMinSeekBar zoomSeek = (MaxMinSeekBar) findViewById(R.id.leftCenterSlider);

		final TextView txtName = (TextView) findViewById(R.id.txtOptionName);
		
		// Reads img, so img must already be assigned when this runs; onCreate assigns it first.
		float scale = img.getTotalScale();
		
		System.out.println("EditionActivity.configureMainZoomSlider scale : " + scale + " ; ");
		
		txtName.setText(R.string.zoom);
		
		CanvasUtil.updateSliderMaxMin(zoomSeek, (int) (scale * 100), 10,
		        800);
		zoomSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags write back, so slider updates made through updateZoomScale do
				// not feed back into img.
				if(fromUser) {
					img.setTotalScale(progress / 100f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		final ImageView imgTransparencyOption = (ImageView) findViewById(R.id.imgTransparencyOption);
		imgTransparencyOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getZoomImg().updateBackground();
				
				if(getZoomImg() != null) {
					// The background counter picks the matching tile icon for values 0, 1 and 2;
					// any other value leaves the icon unchanged.
					int count = getZoomImg().getCountBackground();
					
					if(count == 0) {
						imgTransparencyOption.setImageResource(R.drawable.tile32);
					} else if(count == 1) {
						imgTransparencyOption.setImageResource(R.drawable.tile32_white);
					} else if(count == 2) {
						imgTransparencyOption.setImageResource(R.drawable.tile32_black);
					}
				}
			}
		});
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it. Discard goes through the interstitial
	 * before finishing, and Cancel does nothing, so editing continues.
	 */
	private void confirmReturn() {
		System.out.println("CutActivity.confirmReturn");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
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
				
			}
		});
		builder.show();
	}

	public static Drawable convertDrawableToGrayScale(Drawable drawable) {
		if (drawable == null)
			return null;

		// mutate keeps the filter from spreading to other drawables that share the same resource
		// state; SRC_IN with gray paints every visible pixel gray while keeping its alpha.
		Drawable res = drawable.mutate();
		res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		return res;
	}

	/**
	 * Loads at sample size 1 (full resolution) and records the Uri and sample size on img, because
	 * CutTask reloads the original stream from those two values.
	 */
	private void loadFromGallery(CutEditionView img, Uri stream) throws IOException {
		CameraUtil util = new CameraUtil();
		Bitmap bmp = util.specificLoadStream(getContentResolver(), stream, 1);
		img.setInSampleSize(1);
		img.setUri(stream);
		img.setImageBitmap(bmp);
	}

	private void loadWithPostDraw(final Uri stream) {
		// Deferred with post so that loading, switching to rectangle mode and centering run after
		// the view is in the layout. Any failure shows an error dialog that finishes the activity
		// on OK.
		img.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadFromGallery(img, stream);
					img.setDrawMode(MODE.RETANGULAR);
					img.centralizarZoom();
					img.invalidate();
				} catch (Throwable e) {
					e.printStackTrace();
					
					showErrorDialog(e, true);
				}
			}
		});
	}
	
	/**
	 * Handles share or view intents that carry the image in EXTRA_STREAM. When getData() is set,
	 * onCreate has already loaded it, so the null check keeps the image from loading twice.
	 */
	private void receiveOutsideImage() {
		// Get intent, action and MIME type
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) &&
				type != null) {
			if(intent.getData() == null) {
				Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM); 
				
				loadWithPostDraw(stream);
			}
		}
	}

	/**
	 * Re-applies the last eraser action only when the bottom fragment is the eraser menu; any
	 * other fragment is left alone.
	 */
	private void repaintFragment() {
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);
		
		if(frg instanceof FragmentBottomMenuEraser) {
			((FragmentBottomMenuEraser) frg).reselectLastAction();
		}
	}

	private void saveFile() {
		// The progress dialog is handed to MyTask, which dismisses it in onPostExecute.
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.saving_file));
		pd.show();
		
		new MyTask(this, pd).execute();
	}
	
	/**
	 * Runs on MyTask's background thread. It writes the zoom view's selected layer as a PNG,
	 * inserting a MediaStore row under Pictures/Cuts from Android Q onward and using a CameraUtil
	 * file on earlier versions. It returns the Uri that was written.
	 */
	private Uri saveToFile() throws IOException {
		Layer layer = zoomImg.getSelectedLayer();
		Bitmap bmp = layer.getBmp();
		
		CameraUtil util = new CameraUtil();
		
		OutputStream out = null;
		Uri path = null;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String directory = Environment.DIRECTORY_PICTURES + File.separator + "Cuts";
			// Add a specific media item.
			ContentResolver resolver = getContentResolver();
			String fileName = util.generateFileName();
			ContentValues values =  new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);

			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			path = uri;

			out = resolver.openOutputStream(uri);
		} else {
			File file = util.generateCutFile();
			out = new FileOutputStream(file);
			path = Uri.fromFile(file);
		}

		// The stream is closed in finally even when compress throws; the exception still
		// propagates, and MyTask records it.
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}

		System.out.println("CutActivity.saveToFile uri : " + path);
		// The gallery is notified only after the stream is closed, so the file is complete.
		util.notifyGallery(getApplicationContext(), path);

		return path;
	}
	
	/**
	 * Disabled buttons get a gray-tinted copy of the icon, and enabled ones get the original.
	 */
	public static void setImageButtonEnabled(Context ctxt, boolean enabled, ImageButton item,
		    int iconResId) {
		item.setEnabled(enabled);
		Drawable originalIcon = ctxt.getResources().getDrawable(iconResId);
		Drawable icon = enabled ? originalIcon : convertDrawableToGrayScale(originalIcon);
		item.setImageDrawable(icon);
	}

	/**
	 * mostrarChk is true only on the manual-mode path. The checkbox stores the inverse preference:
	 * checked means do not show again.
	 */
	private void showHelpDialog(boolean mostrarChk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedCornersDialog);
		
		View custom = getLayoutInflater().inflate(R.layout.cut_help_dialog, null);
		
		ImageView src = (ImageView) custom.findViewById(R.id.srcGIFHelp);
		Glide.with(this).load(R.drawable.cutting).into(src);
		
		CheckBox chkDontShowMore = (CheckBox) custom.findViewById(R.id.checkBox);
		if(mostrarChk) {
			chkDontShowMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					System.out.println("CutActivity.onCheckedChanged " + buttonView.isChecked());
					boolean desativar = buttonView.isChecked();
					Persistence.setShowManualCutHelp(CutActivity.this, !desativar);
				}
			});
		} else {
			chkDontShowMore.setVisibility(View.GONE);
		}
		
		builder.setView(custom);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Kept in mDialog so onPause can dismiss it; the dismiss listener clears the field.
		mDialog = builder.create();
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
			}
		});
		
		mDialog.show();
	}

	/**
	 * The ad is shown only when nothing is purchased, an ad is loaded and AdsUtil's timing allows
	 * it. The show time is recorded first, and finishing waits for onAdClosed; otherwise the
	 * activity finishes immediately.
	 */
	private void showInterstitialAndClose() {
		if(!Persistence.isAdPurchase(this) && intersticial != null && intersticial.isLoaded() && AdsUtil.canShowIntersticial()) {
			AdsUtil.updateLastInsterstitialTime();
			intersticial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					System.out.println("EditionActivity.onAdClosed");
					finish();
				}
			});
			intersticial.show();
		} else {
			finish();
		}
	}

	/**
	 * Offers saving or smoothing, each reachable from both a row and a card that share one
	 * listener. Smoothing pushes FragmentBottomMenuSmoothOptions onto the back stack, raising the
	 * depth to 2.
	 */
	private void showSaveOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedCornersDialog);

		View custom = getLayoutInflater().inflate(R.layout.save_options_dialog, null);

		builder.setView(custom);

		Glide.with(this).load(R.drawable.smooth).into((ImageView) custom.findViewById(R.id.gifSmooth));
		Glide.with(this).load(R.drawable.save).into((ImageView) custom.findViewById(R.id.gifSave));

		View.OnClickListener actionSave = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("CutActivity.showSaveOptionsPopup.onClick actionSave");

				// The popup is dismissed first so it does not stay on top of the progress dialog
				// or the new fragment.
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// If the permission is not yet granted, saving resumes from
				// onRequestPermissionsResult.
				if (PermissionRequest.verifyPermissaoLeituraEscrita(CutActivity.this, REQUEST_FOR_SAVE)) {
					saveFile();
				}
			}
		};

		View.OnClickListener actionSmooth = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("CutActivity.showSaveOptionsPopup.onClick actionSmooth");

				if (mDialog != null) {
					mDialog.dismiss();
				}

				updateFragments(new FragmentBottomMenuSmoothOptions(), true);
			}
		};

		custom.findViewById(R.id.linearSave).setOnClickListener(actionSave);
		custom.findViewById(R.id.cardSave).setOnClickListener(actionSave);

		custom.findViewById(R.id.linearSmoothing).setOnClickListener(actionSmooth);
		custom.findViewById(R.id.cardSmoothing).setOnClickListener(actionSmooth);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog = builder.create();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
			}
		});
		mDialog.show();
	}

	/**
	 * True starts CutTask, which builds the cut and reveals the zoom panel asynchronously. False
	 * hides the zoom view and background button, rebuilds the menu (the action menu, since imgZoom
	 * is now gone) and rebinds the slider to img.
	 */
	private void showZoomPanel(boolean show) {
		System.out.println("CutActivity.showZoomPanel show : " + show);
		if(show) {
			new CutTask(this).execute();
		} else {
			findViewById(R.id.imgTransparencyOption).setVisibility(View.GONE);
			zoomImg.setVisibility(View.GONE);
			invalidateOptionsMenu();
			configureMainZoomSlider();
		}
	}

	/**
	 * Called from CutTask's background thread; img applies its drawn outline to the given bitmap.
	 */
	public Bitmap generateBitmapFromPath(Bitmap bmp) {
		return img.generateBitmapFromPath(bmp);
	}

	/**
	 * Multiplies by densityDpi / 160; at 480 dpi, 10 becomes 30.
	 */
	public float getDp(float px) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float dp = px * (dm.densityDpi / 160f);
		
		return dp;
	}

	public CutEditionView getImg() {
		return img;
	}

	/**
	 * Reads the DATA column of the first row; returns null when the query yields no cursor, and
	 * closes the cursor in finally.
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri,
				proj, // Which columns to return
				null,       // WHERE clause; which rows to return (all rows)
				null,       // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)
		if (cursor == null)
			return null;
		try {
			int column_index =
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	public CutEditionZoomView getZoomImg() {
		return zoomImg;
	}

	@Override
	public Layer getZoomSelectedLayer() {
		return ((CutEditionZoomView)findViewById(R.id.imgZoom)).getSelectedLayer();
	}
	
	public OnNavigationItemSelectedListener getmOnNavigationItemSelectedListener() {
		return mOnNavigationItemSelectedListener;
	}

	@Override
	public void invalidateView() {
		((CutEditionZoomView)findViewById(R.id.imgZoom)).invalidate();
	}

	@Override
	public void moveDownUpdate(boolean press) {
		
	}

	@Override
	public void moveLeftUpdate(boolean press) {
		
	}

	@Override
	public void moveRightUpdate(boolean press) {
		
	}

	@Override
	public void moveUpUpdate(boolean press) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);
		setTitle(R.string.cut_image);

		FragmentCutDefault frg = new FragmentCutDefault();
		// False adds no back-stack entry, so the outline screen sits at depth 0.
		updateFragments(frg, false);
		
		img = (CutEditionView) findViewById(R.id.img);
		img.setZoomUpdate(this);

		zoomImg = (CutEditionZoomView) findViewById(R.id.imgZoom);
		// Must follow the assignment of img, because configureMainZoomSlider reads its scale.
		configureMainZoomSlider();
		
		// Covers intents that carry the image as data; receiveOutsideImage covers EXTRA_STREAM.
		Uri stream = getIntent().getData();

		if(stream != null) {
			loadWithPostDraw(stream);
		}
		
		receiveOutsideImage();

		if(!Persistence.isAdPurchase(this)) {
			String idAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
			intersticial = AdsUtil.configureADMOBIntersticial(this, idAdmob);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The visibility of imgZoom decides the menu: the save menu at the eraser stage, or the
		// action menu with advance at the outline stage. invalidateOptionsMenu calls bring this
		// back.
		if(findViewById(R.id.imgZoom).getVisibility() == View.VISIBLE) {
			getMenuInflater().inflate(R.menu.cut_menu_save, menu);
		} else {
			getMenuInflater().inflate(R.menu.cut_menu_action, menu);
		}
		
		return true;
	}

	@Override
	protected void onDestroy() {
		if(img != null) {
			// The view is released before super tears the activity down.
			img.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		System.out.println("EditionActivity.onKeyUp " + keyCode + " getSupportFragmentManager().getBackStackEntryCount() " + getSupportFragmentManager().getBackStackEntryCount());
		
		// The back-stack count picks the screen. At 0, back asks before leaving and consumes the
		// key. At 2, the default handling pops back to the eraser screen. At 1, back hides the zoom
		// panel first and the default handling then pops to the cut screen.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				confirmReturn();
				return true;
			}
		} else if(getSupportFragmentManager().getBackStackEntryCount() == 2) {
			System.out.println("CutActivity.onKeyUp VOLTAR DA TELA SMOOTH");
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			showZoomPanel(false);
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		System.out.println("CutActivity.onOptionsItemSelected stackCount : " + getSupportFragmentManager().getBackStackEntryCount());

		if(id == R.id.save) {
			Fragment menuInferior = getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);

			System.out.println("CutActivity.onOptionsItemSelected menuInferior : " + menuInferior);

			// When the smoothing menu is already showing, saving goes straight to the permission
			// check; otherwise the save/smooth popup asks first.
			if (menuInferior instanceof FragmentBottomMenuSmoothOptions) {
				if (PermissionRequest.verifyPermissaoLeituraEscrita(this, REQUEST_FOR_SAVE)) {
					saveFile();
				}
			} else {
				showSaveOptionsPopup();
			}

			return true;
		} else if(id == R.id.advance) {
			// Advances only when img reports a valid outline; otherwise a dialog offers the
			// tutorial.
			if(!img.isValidCut()) {
				showInvalidCutDialog(getString(R.string.invalid_cut), getString(R.string.no_cut_yet));
			} else {
				showZoomPanel(true);
			}
		} else if (id == android.R.id.home) {
			System.out.println("CutActivity.onOptionsItemSelected COUNT : " + getSupportFragmentManager().getBackStackEntryCount());

			// Depth above 1 does a normal back, popping to the eraser. Depth 1 clears the stack
			// and hides the zoom panel, returning to the outline screen. Depth 0 asks before
			// leaving.
			if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
				System.out.println("CutActivity.onOptionsItemSelected apenas voltando");
				onBackPressed();
			} else if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
				clearFragments();
				showZoomPanel(false);
			} else {
				confirmReturn();
			}
			return true;
		} else if(id == R.id.tutorial) {
			// Shows help without the opt-out checkbox, then falls through to super.
			showHelpDialog(false);
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		System.out.println("CutActivity.onPause");

		// Dismissing here also clears mDialog through its listener.
		if(mDialog != null && mDialog.isShowing()) {
			System.out.println("CutActivity.onPause mDialog.dismiss()");
			mDialog.dismiss();
		}
		
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if(requestCode == REQUEST_FOR_SAVE) {
			// Only the first result is checked; a denial leaves the image unsaved without any
			// message.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveFile();
			}
		}
	}

	/**
	 * The title is the exception's class name and the message is its message; when close is true,
	 * OK finishes the activity.
	 */
	public void showErrorDialog(Throwable e, final boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(e.getMessage());
		builder.setTitle(e.getClass().getName());
		builder.setCancelable(false);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(close) {
					finish();
				}
			}
		});

		builder.show();
	}
	
	public void showInvalidCutDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(false);
		
		builder.setPositiveButton(R.string.tutorial, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showHelpDialog(false);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.show();
	}
	
	public void showMessageDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setCancelable(false);
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.show();
	}

	@Override
	public void translatePanelVisible(boolean visible) {
		
	}

	@Override
	public void updateFragments(Fragment frg, boolean clearStack) {
		// When clearStack is true, the replacement is added to the back stack and raises the depth
		// by one; false replaces with no entry. commitAllowingStateLoss allows commits after state
		// is saved, such as from CutTask's onPostExecute. Failures are only printed.
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragmentInferior, frg, MENU_INFERIOR);

			if(clearStack) {
				ft.addToBackStack(null);
			}

			ft.commitAllowingStateLoss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateZoomScale(String name, int scale) {
		// The scale is already a percentage, the name is ignored, and the same 10..800 bounds
		// apply as in configureMainZoomSlider.
		MaxMinSeekBar zoomSeek = (MaxMinSeekBar) findViewById(R.id.leftCenterSlider);
		
		CanvasUtil.updateSliderMaxMin(zoomSeek, (int) scale, 10,
		        800);
	}

	@Override
	public void zoomLess(boolean press) {
		
	}

	@Override
	public void zoomMore(boolean press) {
		
	}
	
	/**
	 * Saves on a background thread and routes the result on the UI thread. Weak references keep
	 * the task from holding a destroyed activity or dialog.
	 */
	private static class MyTask extends AsyncTask<Void, Void, Uri> {

		private WeakReference<CutActivity> activityReference;
		private WeakReference<ProgressDialog> dialogReference;
		
		private Throwable error;
		
		MyTask(CutActivity context, ProgressDialog dialog) {
			activityReference = new WeakReference<>(context);
			dialogReference = new WeakReference<>(dialog);
		}
		
		@Override
		protected Uri doInBackground(Void... voids) {
			try {
				CutActivity activity = activityReference.get();
				
				// Skips saving when the activity is gone or finishing, returning null with no
				// error recorded.
				if (activity == null || activity.isFinishing()) {
					return null;
				}
				Uri path = activity.saveToFile();
				
				System.out.println("EditionActivity.saveFile ARQUIVO GERADO : " + path);

				return path;
			} catch (Throwable e) {
				error = e;
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			CutActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			ProgressDialog pd = dialogReference.get();
			// Dismissal happens only while the dialog is still showing; IllegalArgumentException
			// is caught because dismiss can throw it when the dialog's window is already detached.
			if(pd != null && pd.isShowing()) {
				try {
					pd.dismiss();
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("MyTask.onPostExecute EVITANDO CRASH V2");
			}
			
			// An error takes priority over a result. When launched for a result, the Uri is
			// returned to the caller and the activity finishes; otherwise CutDoneActivity opens
			// with the Uri, and this activity stays open.
			if(error != null) {
				System.out.println("MyTask.onPostExecute MOSTRANDO ERRO");
				activity.showErrorDialog(error, false);
			} else if(result != null) {
				if(activity.getCallingActivity() != null) {
					Intent intent = new Intent();
					intent.setData(result);
					activity.setResult(RESULT_OK, intent);
					activity.finish();
				} else {
					Intent intent = new Intent(activity, CutDoneActivity.class);
					intent.setData(result);
	        		activity.startActivity(intent);
				}
			} else {
				System.out.println("MyTask.onPostExecute EVITANDO CRASH V3");
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Reloads the original stream at img's sample size, applies the outline, shrinks large
	 * results, then shows the cut in zoomImg and pushes the eraser menu.
	 */
	private static class CutTask extends AsyncTask<Void, Void, Bitmap> {

		private WeakReference<CutActivity> activityReference;

		private Bitmap restoredBitmap;
		private Throwable error;

		CutTask(CutActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			try {
				CutActivity activity = activityReference.get();

				if (activity == null || activity.isFinishing()) {
					return null;
				}
				Bitmap bmp = activity.generateBitmapFromPath(new CameraUtil().specificLoadStream(activity.getContentResolver(), activity.img.getStream(), activity.img.getSampleSize()));

				System.out.println("CutActivity.CutTask.doInBackground IMAGEM ORIGINAL : " + bmp.getWidth() + " x " + bmp.getHeight());


				// 562500 is 750 × 750. The scale 750 / sqrt(w·h) brings the area to about 750²
				// while keeping the aspect ratio. For 3000×2000: sqrt(6,000,000) ≈ 2449.5, the
				// scale is ≈ 0.3062, and the result is 918×612 = 561,816 pixels.
				if(bmp.getWidth() * bmp.getHeight() > 562500) {
					float maxSize = 750;

					double middleSize = Math.sqrt(bmp.getWidth() * bmp.getHeight());
					double scale = maxSize / middleSize;

					System.out.println("CutTask.doInBackground middleSize : " + middleSize + " ; scale : " + scale);

					System.out.println("CutActivity.CutTask.doInBackground utilizando escala " + scale);

					int width = (int) (bmp.getWidth() * scale);
					int height = (int) (bmp.getHeight() * scale);
					bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
				} else {
					System.out.println("CutActivity.CutTask.doInBackground area inferior ao limite. permitindo manter bitmap : " + bmp.getWidth() + " x " + bmp.getHeight());
				}

				System.out.println("CutActivity.CutTask.doInBackground IMAGEM AJUSTADA : " + bmp.getWidth() + " x " + bmp.getHeight());

				// restoredBitmap is the same bitmap as the return value; both are passed to
				// zoomImg.setImageBitmap.
				restoredBitmap = bmp;

				return bmp;
			} catch (Throwable e) {
				error = e;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			CutActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// On failure, the message joins the error text, when there is one, with the no_image
			// string.
			if(result != null && error == null) {
				if(activity.zoomImg != null) {
					activity.zoomImg.setImageBitmap(result, restoredBitmap, activity.img.getStream(), activity.img.getSampleSize());
				} else {
					System.out.println("CutTask.onPostExecute ERRO. EVITANDO CRASH");
				}
			} else {
				String msgErro = error != null ? error.getLocalizedMessage() + "\n" : "";
				msgErro = msgErro + activity.getString(R.string.no_image) ;
				activity.showMessageDialog(activity.getString(R.string.cant_save), msgErro);
			}

			// These steps run on both success and failure: the wait view hides, the zoom panel
			// shows and the eraser fragment is pushed at depth 1.
			activity.findViewById(R.id.mainWait).setVisibility(View.GONE);
			activity.findViewById(R.id.imgTransparencyOption).setVisibility(View.VISIBLE);
			activity.zoomImg.setVisibility(View.VISIBLE);
			activity.zoomImg.invalidate();

			FragmentBottomMenuEraser frg = new FragmentBottomMenuEraser();
			activity.updateFragments(frg, true);
			activity.invalidateOptionsMenu();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shows the wait view that onPostExecute hides, unless the activity is gone or
			// finishing.
			CutActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			activity.findViewById(R.id.mainWait).setVisibility(View.VISIBLE);

			super.onPreExecute();
		}
	}
}
