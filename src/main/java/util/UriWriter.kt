package util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.IOException

/**
 * Writes a picture as the file it is given. A file under an absolute folder (the cache, for a
 * sticker) is written there; otherwise the folder is a relative path of the shared pictures
 * (util.CutsFolder.RELATIVE_PATH) and the picture goes in through the media provider.
 */
object UriWriter {

    fun writeToUri(context: Context, bitmap: Bitmap, file: File, isJpeg: Boolean): Uri {
        val format = if (isJpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        if (file.isAbsolute) {
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(format, 100, it) }
            return Uri.fromFile(file)
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, if (isJpeg) "image/jpeg" else "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, file.parent)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("the pictures folder refused the picture")
        (resolver.openOutputStream(uri) ?: throw IOException("cannot write $uri")).use { bitmap.compress(format, 100, it) }
        return uri
    }
}
