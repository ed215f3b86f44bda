/*
 * Places a text on the result view. TextStyle holds the placement as fractions of a frame, and
 * TextSticker lays out its text, maps it to the screen with matrix, and hit-tests a touch through
 * that matrix's inverse. layout, matrix and containsPoint agree only while they use the same frame
 * and style.
 */
package texts

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcelable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import textstyle.Alignment
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import state.TextItem

/**
 * Where a text sits on the result: its centre as a fraction of the result's frame, its scale and
 * its rotation (degrees). The frame (on screen) is set by applyTo.
 */
@Parcelize
data class TextStyle(
    var x: Float = 0.5f,
    var y: Float = 0.5f,
    var scale: Float = 1f,
    var rotation: Float = 0f
) : Parcelable {
    @IgnoredOnParcel
    val frame = RectF()

    fun applyTo(bounds: RectF, matrix: Matrix) {
        frame.set(bounds)
    }

    companion object {
        fun create() = TextStyle()
    }
}

/** A text drawn on the result view: its item, its placement, and its frame on screen. */
class TextSticker(val id: Int, var item: TextItem, val style: TextStyle, val frame: RectF) {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /** The text laid out at its own size (a tenth of the frame's width per line height), unrotated. */
    fun layout(): StaticLayout {
        // Text size follows the frame: a frame 1000 px wide gives text 100 px high.
        paint.textSize = frame.width() / 10f
        paint.color = android.graphics.Color.parseColor(item.textColor.colorHex)
        paint.typeface = item.font?.typeface
        // The layout width is the text's own measured width, kept at least 1 so that empty text
        // still builds a layout.
        val width = paint.measureText(item.text).toInt().coerceAtLeast(1)
        val align = when (item.alignment) {
            Alignment.CENTER -> Layout.Alignment.ALIGN_CENTER
            Alignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
            Alignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
        }
        return StaticLayout.Builder.obtain(item.text, 0, item.text.length, paint, width).setAlignment(align).build()
    }

    /** Maps the laid-out text (origin at its top left) onto the screen. */
    fun matrix(layout: StaticLayout): Matrix = Matrix().apply {
        // Moves the layout's centre to the origin first, so scaling and rotation happen about the
        // text's centre. For example, a frame of 0,0,1000,800 with x and y at 0.5 puts that centre
        // at 500,400.
        setTranslate(-layout.width / 2f, -layout.height / 2f)
        postScale(style.scale, style.scale)
        postRotate(style.rotation)
        postTranslate(frame.left + style.x * frame.width(), frame.top + style.y * frame.height())
    }

    fun containsPoint(x: Float, y: Float): Boolean {
        val layout = layout()
        val inverse = Matrix().also { matrix(layout).invert(it) }
        // Maps the touch back into the unrotated, unscaled layout, where the hit test becomes a
        // plain box check.
        val point = floatArrayOf(x, y).also { inverse.mapPoints(it) }
        return point[0] in 0f..layout.width.toFloat() && point[1] in 0f..layout.height.toFloat()
    }
}
