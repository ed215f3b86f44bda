/*
 * Lists one tile per MediaStore bucket, each showing one image from that folder and the folder's
 * name. Tapping a tile opens GlideActivityFolder for that bucket, and the chosen image is passed
 * back to this activity's caller. onCreate checks read permission and then calls loadGallery,
 * which fetches the tiles through allFolders, sets itemHeight and installs the adapter. The holder
 * reads itemHeight, so it must be set before the adapter is attached. onActivityResult decides
 * whether this screen closes or stays after the folder screen returns.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.util.PermissionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlideActivityGallery extends AppCompatActivity {

	/**
	 * Matches the code GlideActivityFolder sets on back or up, meaning nothing was picked.
	 */
	public final static int RESULT_RETURN = 35;
	private static final int REQUEST_EXTERNAL_STORAGE = 43;
	/**
	 * Tags the folder-screen start so onActivityResult can tell its results apart.
	 */
	private static final int GALLERY_REQUEST = 147;
	/**
	 * Null until loadGallery runs; MyViewHolder unboxes it when building each cell.
	 */
	private Float itemHeight = null;
	private List<GalleryEntity> allFolders() {
		String[] filePathColumn = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID};
		Uri imagemUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// No selection means every external image is read, oldest added first, so each bucket's
		// earliest image becomes its tile.
		Cursor cursorImages = this.getContentResolver().query(imagemUri,
				filePathColumn, null, null,
				MediaStore.MediaColumns.DATE_ADDED);
		List<GalleryEntity> lista = new ArrayList<>();
		// Keyed by display name, so two directories with the same name share one tile, and rows
		// with a null bucket share one null-keyed tile.
		Map<String,GalleryEntity> mapaPahFolder = new HashMap<>();
		if (cursorImages != null) {
			if (cursorImages.moveToFirst()) {
				int fileCoulumn = cursorImages.getColumnIndex(MediaStore.Images.Media.DATA);
				int colID = cursorImages.getColumnIndex(MediaStore.Images.Media._ID);
				int colBucket = cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				do {
					String bucket = cursorImages.getString(colBucket);
					String filePath = cursorImages.getString(fileCoulumn);
					Long id = cursorImages.getLong(colID);

					Uri uriImagem = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(id));
					System.out.println("GalleryActivity.allFolders() filePath : " + filePath + " ; id "+ id + " uri : " + uriImagem + " ; bucket : " + bucket);
					GalleryEntity entity = new GalleryEntity(bucket, filePath, id, uriImagem);
					// one entry per bucket: the first image found represents the folder
					if (mapaPahFolder.containsKey(bucket)) {
						System.out.println("GlideActivityGallery.allFolders EVITANDO DUPLICADO PARA " + filePath);
					} else {
						// Tile order follows the order in which each bucket first appears in the
						// date-sorted rows.
						lista.add(entity);
						mapaPahFolder.put(bucket, entity);
					}


				} while (cursorImages.moveToNext());
			}
		}else{
			System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");
		}
		if (cursorImages != null && !cursorImages.isClosed() ) {
			cursorImages.close();
		}
		return lista;
	}

	private class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {
		private Context mContext;
		private final List<GalleryEntity> gallery;

		public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
			public ImageView mPhotoImageView;
			public View rootLayout;
			public TextView textView;

			public MyViewHolder(View view) {
				super(view);
				mPhotoImageView = view.findViewById(R.id.imgThumb);
				rootLayout = view.findViewById(R.id.rootLayout);
				textView = view.findViewById(R.id.folderName);
				ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
				// Same square-cell sizing as the folder screen, using itemHeight.
				params.height = itemHeight.intValue();
				mPhotoImageView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				System.out.println("MyViewHolder.onClick");


				int pos = getAdapterPosition();
				GalleryEntity entity = gallery.get(pos);
				Intent intent = new Intent(GlideActivityGallery.this, GlideActivityFolder.class);
				intent.putExtra("title", entity.bucket);
				// The bucket name serves as both title and path filter; GlideActivityFolder
				// matches it anywhere in the file path.
				intent.putExtra("bucket", entity.bucket);
				// The outcome comes back to onActivityResult with GALLERY_REQUEST.
				startActivityForResult(intent, GALLERY_REQUEST);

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

			Glide.with(mContext).load(entity.uri).into(holder.mPhotoImageView);
			System.out.println("ImageGalleryAdapter.onBindViewHolder fileName : " + entity.fileName);
			holder.textView.setText(entity.bucket);

		}


		@Override
		public GlideActivityGallery.ImageGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.gallery_folder_thumb,parent,false);

			return new GlideActivityGallery.ImageGalleryAdapter.MyViewHolder(itemView);
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("GlideActivityGallery.onActivityResult ");
		// OK is only forwarded when an intent is present; OK with null data falls through to the
		// last branch and the screen stays open.
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
			System.out.println("GalleryActivity.onActivityResult() ok com data");
			System.out.println("GalleryActivity.onActivityResult() finish");
			setResult(RESULT_OK, data);
			finish();
		}else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_CANCELED){
			System.out.println("GalleryActivity.onActivityResult() cancelado");

			setResult(RESULT_CANCELED);
			finish();
		}else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_RETURN){
			System.out.println("GalleryActivity.onActivityResult() apenas voltou");
		} else {
			System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_actvity_glide);

		// Only read permission is needed here, while GlideActivityFolder checks read/write.
		if (PermissionRequest.verifyPermissaoLeitura(this, REQUEST_EXTERNAL_STORAGE)) {
			loadGallery();
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The up arrow uses the default back handling; no result is set here, so the caller
			// sees RESULT_CANCELED.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// Only a single granted result loads tiles; anything else shows the dialog that closes
			// the activity.
			if (grantResults.length==1&&grantResults[0]== PackageManager.PERMISSION_GRANTED) {
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão recebida");
				loadGallery();
			}else{
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão negada");
				showErrorMessage();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showErrorMessage() {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setMessage(getString(R.string.permission_access_error));
		errorDialog.setCancelable(false);
		errorDialog.setPositiveButton(getString(android.R.string.ok),null);
		// Any dismissal ends the activity with RESULT_CANCELED.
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
	public float getDp(float dp)
	{
		// Converts dp to pixels; for example, 2 dp at density 3.0 gives 6 px.
		return  TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	private void loadGallery() {
		// Without a "title" extra the title is left as it is.
		if (getIntent().hasExtra("title")) {
			setTitle(getIntent().getStringExtra("title"));
		}
		List<GalleryEntity> lista = allFolders();


		System.out.println("GlideActivityGallery.loadGallery lista : " + lista);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		float width = displayMetrics.widthPixels;



		// For example, 1440 px at density 3.0 gives 720 - 12 = 708 px per cell.
		itemHeight = width/2 - (getDp(2) * 2);  //two items

		RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mGridLayoutManager);
		// The adapter keeps this list as loaded; folders are not re-queried when the user returns
		// from a folder.
		mRecyclerView.setAdapter(new ImageGalleryAdapter(this, lista));

	}
}
