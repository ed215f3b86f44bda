package util

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import model.CutImage

/** Where the app saves its cuts (Pictures/Cuts, through the media provider) and reading them back. */
object CutsFolder {

    const val RELATIVE_PATH = "Pictures/Cuts"
    const val BUCKET = "Cuts"

    /** The saved cuts, newest first. Blocking: call it off the main thread. */
    fun list(context: Context): List<CutImage> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val images = mutableListOf<CutImage>()
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID),
            "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?",
            arrayOf(BUCKET),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                images += CutImage(ContentUris.withAppendedId(collection, cursor.getLong(0)))
            }
        }
        return images
    }
}
