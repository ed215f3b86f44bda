/*
 * Copies the bitmap's pixels, lets the native flood fill clear the region around the touch point
 * within threshold, and builds a new ARGB_8888 bitmap from them; src itself is left as it was.
 * onResult is called before applyAuto returns.
 */
package automask

import android.graphics.Bitmap
import android.graphics.Color
import com.dalneren.cut.paste.photo.autoeraser.AutoEraserNativeWrapper

/**
 * The automatic erase of views.ModifyView: clears the area of similar colour around the touched
 * pixel (native flood fill) and hands back the picture's new mask (its alpha).
 */
class AutoMasker(private val threshold: Int = 30) {

    fun applyAuto(src: Bitmap, x: Float, y: Float, onResult: (Bitmap?) -> Unit) {
        val width = src.width
        val height = src.height
        val px = x.toInt()
        val py = y.toInt()
        // Coordinates are truncated, so x = 9.9 hits column 9; a touch outside the bitmap gives
        // null.
        if (px !in 0 until width || py !in 0 until height) return onResult(null)
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        AutoEraserNativeWrapper.floodEraser(px, py, pixels, width, height, threshold, Color.TRANSPARENT)
        onResult(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888))
    }
}
