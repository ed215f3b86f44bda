package utils

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import java.io.FileNotFoundException
import java.io.IOException

/** The size of the picture an intent's data points at, without decoding it. */
class BitmapOptionsReader(private val context: Context) {

    /**
     * The picture's outWidth/outHeight, and in inSampleSize the reduction that
     * utils.BitmapUtils.decode uses to cover reqWidth x reqHeight (1 for 0 x 0).
     */
    @Throws(IOException::class)
    fun getBitmapOptions(intent: Intent, reqWidth: Int, reqHeight: Int): BitmapFactory.Options {
        val uri = intent.data ?: throw FileNotFoundException("no picture given")
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString()))
            .use { BitmapFactory.decodeStream(it, null, options) }
        if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("not a picture: $uri")
        options.inSampleSize = BitmapUtils.sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight)
        return options
    }
}
