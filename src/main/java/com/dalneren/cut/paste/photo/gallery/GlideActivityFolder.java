/*
 * Shows the images of one folder in a two-column grid and returns the tapped image to the caller
 * as a MediaStore content URI. onCreate checks for read/write permission. If it is already
 * granted, loadImages runs at once; otherwise onRequestPermissionsResult runs it on grant or shows
 * an error dialog. loadImages reads the "bucket" extra, fetches matching rows through listFolder,
 * computes ITEM_HEIGHT and then installs the adapter. ITEM_HEIGHT must be set before any view
 * holder is built. Results are RESULT_OK with a URI on tap, 35 on back or up, and RESULT_CANCELED
 * on an empty folder or a permission refusal.
 */
package com.dalneren.cut.paste.photo.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.util.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlideActivityFolder extends AppCompatActivity {


	/**
	 * Request code 43, matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 43;
	/**
	 * Stays null until loadImages sets it; MyViewHolder unboxes it, so the adapter must not create
	 * holders earlier.
	 */
	private Float ITEM_HEIGHT = null;

	private void evtReturn() {
		// 35 is the same value as GlideActivityGallery.RESULT_RETURN, which makes the folder list
		// stay open instead of closing.
		setResult(35);
		finish();
	}
	/**
	 * Converts dp to pixels with the current display density; for example, at density 2.75, 2 dp
	 * becomes 5.5 px.
	 */
	public float getDp(float dp)
	{
		return  TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	private List<GalleryEntity> listFolder(String folderName) {
		String[] projectImages = {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID};
		// The LIKE pattern matches folderName anywhere in the stored path; for example, "Camera"
		// becomes "%Camera%" and also matches "/DCIM/Camera2/x.jpg".
		String pathname = "%"+ folderName + "%";
		// Without DESC, rows come back ordered by DATE_ADDED ascending, so the oldest added image
		// is first.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projectImages, "_data like ? ", new String[]{pathname}, MediaStore.MediaColumns.DATE_ADDED);
		List<GalleryEntity> lista = new ArrayList<>();
		if (cur != null) {
			int fileCoulumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int colID = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int cont = 0;
			if (cur.moveToFirst()) {
				do {
					String fn = cur.getString(fileCoulumn);
					Long id = cur.getLong(colID);

					Uri uriImagem = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(id));

					File f = new File(fn);
					// Rows whose file is no longer on disk are skipped, and cont only counts kept
					// rows, so indexes run 0..n-1 without gaps.
					if (f.exists()) {
						GalleryEntity e = new GalleryEntity(cont++, fn, id, uriImagem);
						lista.add(e);
					}

				} while (cur.moveToNext());
			} else {
				System.out.println("GlideActivityFolder.listFolder NAO ACHOU NINGUEM");
			}
		} else {
			System.out.println("GlideActivityFolder.listFolder CURSOR == NULL");
		}
		// The cursor is closed on every path, including when it is empty.
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return lista;
	}

	private class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {
		private Context mContext;
		private final List<GalleryEntity> gallery;

		public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
			public ImageView mPhotoImageView;
			public View rootLayout;

			public MyViewHolder(View view) {
				super(view);
				mPhotoImageView = view.findViewById(R.id.imgThumb);
				rootLayout = view.findViewById(R.id.rootLayout);
				ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
				// Each cell gets the computed pixel height, so both columns form roughly square
				// tiles.
				params.height = ITEM_HEIGHT.intValue();
				mPhotoImageView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				System.out.println("MyViewHolder.onClick");


				int pos = getAdapterPosition();
				GalleryEntity entity = gallery.get(pos);
				Intent intent=new Intent();
				// Rebuilds the same EXTERNAL_CONTENT_URI/<id> form that listFolder stored in
				// entity.uri.
				Uri uriImagem = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						.buildUpon()
						.appendPath((entity).id.toString())
						.build();
				intent.setData(uriImagem);

				// -1 is RESULT_OK; GlideActivityGallery forwards this intent to its own caller.
				setResult(-1,intent);
				finish();

			}
		}


		public ImageGalleryAdapter(Context mContext, List<GalleryEntity> gallery) {
			this.mContext = mContext;
			this.gallery = gallery;
		}

		@Override
		public int getItemCount() {
			return gallery.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			GalleryEntity entity = gallery.get(position);
			System.out.println("ImageGalleryAdapter.onBindViewHolder entity.uri : " + entity.uri);
			// Glide loads asynchronously and ties the request to this ImageView, so a recycled
			// holder gets the new image and the old one is not shown.
			Glide.with(mContext).load(entity.uri).into(holder.mPhotoImageView);

		}


		@Override
		public ImageGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gallery_image_thumb,parent,false);

			return new ImageGalleryAdapter.MyViewHolder(itemView);
		}


	}

	private void loadImages() {
		Intent data = getIntent();
		// Display name passed by GlideActivityGallery; it drives both the path filter and the
		// default title.
		String folderName = data.getStringExtra("bucket");
		if (getIntent().hasExtra("title")) {
			setTitle(getIntent().getStringExtra("title"));
		} else {
			setTitle(folderName);
		}
		List<GalleryEntity> lista = listFolder(folderName);
		// The dialog ends the activity with RESULT_CANCELED when it is dismissed; setup below
		// still runs meanwhile.
		if (lista.size() == 0) {
			noImagesErros();
		}
		System.out.println("GlideActivityFolder.onCreate quantidade de arquivos : " + lista.size());

		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;   //null check
		actionBar.setDisplayHomeAsUpEnabled(true);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		float width = displayMetrics.widthPixels;

		// Half the screen width minus 2 dp twice; for example, 1080 px at density 2.75 gives 540 -
		// 11 = 529 px.
		ITEM_HEIGHT = width/2 - (getDp(2) * 2);  //two items

		RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(new ImageGalleryAdapter(this, lista));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_actvity_glide);
		// When this returns false, loading waits until onRequestPermissionsResult reports a grant.
		if (PermissionRequest.verifyPermissaoLeituraEscrita(GlideActivityFolder.this, REQUEST_EXTERNAL_STORAGE)) {
			loadImages();
		}
	}

	@Override
	public void onBackPressed() {
		evtReturn();
	}

	private void noImagesErros() {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setMessage(getString(R.string.no_cuts));
		errorDialog.setCancelable(false);
		// OK has no listener of its own; the dismiss listener handles every way the dialog closes.
		errorDialog.setPositiveButton(getString(android.R.string.ok),null);
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()    {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				System.out.println("GlideActivityFolder.onDismiss");
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
		errorDialog.show();
	}

	private void showErrorMessage() {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setMessage(getString(R.string.permission_access_error));
		errorDialog.setCancelable(false);
		errorDialog.setPositiveButton(getString(android.R.string.ok),null);
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()	{
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				System.out.println("ActivityGallery.onDismiss");
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
		errorDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow is routed through onBackPressed, so it also returns 35.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// Only a single granted result counts; an empty array from an interrupted request
			// takes the error path.
			if (grantResults.length==1&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão recebida");
				loadImages();
			}else{
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão negada");
				showErrorMessage();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
