/*
 * Decodes in up to three steps: the size alone, a power-of-two subsampled decode, then an exact
 * downscale when still too large.
 */
package com.dalneren.cut.paste.photo.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max
import kotlin.math.roundToInt

/** Reads a picture file for the cut screen. */
object BitmapLoader {

    /** The picture at path, scaled down so that neither side passes maxSize; null when it cannot be read. */
    fun load(path: String, maxSize: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // E.g. 4000 px on the long side with maxSize 1000: 2000 and 1000 still reach it, 500 does
        // not, so sample is 4 and the decode is 1000 px.
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        // E.g. a 1500x300 decode at maxSize 1000 gives scale 2/3 and 1000x200; each side stays at
        // least 1 px.
        val scale = maxSize.toFloat() / max(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).roundToInt().coerceAtLeast(1), (bitmap.height * scale).roundToInt().coerceAtLeast(1), true
        )
    }
}
