package util

import android.view.View
import textstyle.TextColor
import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.material.snackbar.Snackbar

/**
 * Small view helpers of the screens: a click (ignoring quick repeats), showing and hiding, a short message,
 * text colours, and running a block with a bitmap when there is one.
 */
object SnackbarUtils {

    fun setOnClick(view: View, action: () -> Unit) = view.setOnSafeClick(action)

    fun show(view: View) = view.show()

    fun hide(view: View) = view.hide()

    fun showSnackbar(rootView: View, message: String) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
    }

    /** The colour of a text drawn on a background of the given colour: black on white, else white. */
    fun backgroundTextColor(background: TextColor): TextColor =
        if (background == TextColor.WHITE) TextColor.BLACK else TextColor.WHITE

    /** A colour that stands out against the given one (its stroke): black on light, white on dark. */
    fun contrastColor(color: TextColor): Int {
        val c = Color.parseColor(color.colorHex)
        val light = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 128_000
        return if (light) Color.BLACK else Color.WHITE
    }

    /** Runs block with the bitmap when there is one. */
    fun withBitmap(bitmap: Bitmap?, block: (Bitmap) -> Unit) {
        bitmap?.let(block)
    }
}
