package util

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import model.CutImage

/** Where the app saves its cuts (Pictures/Cuts, through the media provider) and reading them back. */
object CutsFolder {

    const val RELATIVE_PATH = "Pictures/Cuts"
    const val BUCKET = "Cuts"

    /** A saved cut and when it was added (seconds since the epoch, as the media provider keeps it). */
    data class SavedCut(val image: CutImage, val dateAdded: Long)

    /** The saved cuts, newest first. Blocking: call it off the main thread. */
    fun list(context: Context): List<CutImage> = listDated(context).map { it.image }

    /** The saved cuts with their dates, newest first. Blocking: call it off the main thread. */
    fun listDated(context: Context): List<SavedCut> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cuts = mutableListOf<SavedCut>()
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED),
            "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?",
            arrayOf(BUCKET),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                cuts += SavedCut(CutImage(ContentUris.withAppendedId(collection, cursor.getLong(0))), cursor.getLong(1))
            }
        }
        return cuts
    }
}
