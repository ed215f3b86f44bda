package utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object BitmapUtils {

    /** The file path the media provider keeps for a picture, or null when it has none. */
    fun getRealPathFromUri(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
