package utils

import android.graphics.Canvas
import android.graphics.Matrix
import androidx.core.graphics.toColorInt
import texts.TextSticker
import kotlin.math.sqrt

/** The border colours of the modify screen, as hex strings. */
val BORDER_COLORS = listOf("#FFFFFF", "#000000", "#F44336", "#FFEB3B", "#4CAF50", "#2196F3", "#E91E63")

/** The border colours as ARGB ints. */
fun colors(): List<Int> = BORDER_COLORS.map { it.toColorInt() }

/** The matrix's scale (of its x axis, rotation included). */
fun Matrix.scale(): Float {
    val v = FloatArray(9).also { getValues(it) }
    return sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y])
}

/** Draws the text where it sits on screen, then through [m] when given (screen to output). */
fun Canvas.drawTextSticker(s: TextSticker, m: Matrix? = null) {
    val layout = s.layout()
    val matrix = s.matrix(layout)
    m?.let { matrix.postConcat(it) }
    save()
    concat(matrix)
    if (s.item.backgroundColor != 0) {
        clipRect(0f, 0f, layout.width.toFloat(), layout.height.toFloat())
        drawColor(s.item.backgroundColor)
    }
    layout.draw(this)
    restore()
}
