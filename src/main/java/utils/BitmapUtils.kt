package utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import util.CutsFolder
import java.io.FileNotFoundException
import java.io.IOException

object BitmapUtils {

    /** The file path the media provider keeps for a picture, or null when it has none. */
    fun getRealPathFromUri(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    /**
     * The picture at the uri, decoded ARGB_8888 at the largest power-of-two reduction that still
     * covers width x height (full size when either is 0); null when it is not a picture.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun decode(resolver: ContentResolver, uri: Uri, width: Float, height: Float): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(resolver, uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width.toInt(), height.toInt())
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
        }
        return open(resolver, uri).use { BitmapFactory.decodeStream(it, null, options) }
    }

    /** The largest power of two that keeps width x height at least reqWidth x reqHeight (1 when either is 0). */
    fun sampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var sample = 1
        if (reqWidth <= 0 || reqHeight <= 0) return sample
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2
        return sample
    }

    private fun open(resolver: ContentResolver, uri: Uri) =
        resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())

    /** A new picture's file name, from the time. */
    fun createImageName(): String = "cut_${System.currentTimeMillis()}.png"

    /** Where cuts are saved: the shared pictures' relative folder (see util.UriWriter). */
    fun getSaveFolderPath(): String = CutsFolder.RELATIVE_PATH
}
