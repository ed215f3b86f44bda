package utils

import android.graphics.Bitmap

/** Small helpers the views share. */
object SnackbarUtils {

    /** Runs block with the bitmap when there is one. */
    fun withBitmap(bitmap: Bitmap?, block: (Bitmap) -> Unit) {
        bitmap?.let(block)
    }
}
