/*
 * Records freehand strokes as paths, each with the paints chosen when it starts, and replays them
 * onto a canvas. handleTouch starts a stroke on down with the current mode, colour and width,
 * extends it on moves and ends it on up or cancel. Changing those settings therefore affects only
 * later strokes. draw paints all strokes in order on one layer, and init drops them all.
 */
package drawing

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import utils.DensityUtils

/**
 * The freehand strokes of views.EditionView, kept in picture coordinates: plain (DRAW), glowing
 * (NEON) or erasing earlier strokes (ERASE), in the chosen colour and width.
 */
class DrawingCanvas(private val context: Context) {

    enum class DrawMode { DRAW, NEON, ERASE }

    /**
     * NEON strokes carry two paints, drawn in list order, so the white core lands on top of the
     * glow.
     */
    private class Stroke(val path: Path, val paints: List<Paint>)

    private val strokes = ArrayList<Stroke>()
    /**
     * Null between an up or cancel and the next down, so stray moves are dropped.
     */
    private var current: Stroke? = null
    private var mode = DrawMode.DRAW
    private var color = Color.RED
    private var width = 3f

    /** The stroke width as the options panel shows it (1 to 10). */
    val strokeWidth: Float
        get() = width

    fun init() {
        strokes.clear()
        current = null
    }

    fun setMode(mode: DrawMode) {
        this.mode = mode
    }

    fun setStrokeWidth(width: Int) {
        this.width = width.toFloat()
    }

    fun setAbsoluteColor(color: Int) {
        this.color = color
    }

    /** Takes a touch in picture coordinates; `scale` is the view's zoom, so a stroke looks as wide at any zoom. */
    fun handleTouch(event: MotionEvent, scale: Float) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The stroke joins the list at once, so draw shows it while it is still growing.
                val stroke = Stroke(Path().apply { moveTo(event.x, event.y) }, paints(scale))
                strokes.add(stroke)
                current = stroke
            }
            MotionEvent.ACTION_MOVE -> current?.path?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> current = null
        }
    }

    private fun paints(scale: Float): List<Paint> {
        // The width is doubled, converted and divided by the zoom because the path is in picture
        // coordinates. Width 3 at zoom 2 gives dpToPxFloat(6) / 2, which the zoom brings back to
        // dpToPxFloat(6) on screen.
        val px = DensityUtils.dpToPxFloat(context.resources, width * 2) / scale
        fun paint(strokeColor: Int, strokeWidth: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = strokeColor
            this.strokeWidth = strokeWidth
        }
        return when (mode) {
            DrawMode.DRAW -> listOf(paint(color, px))
            DrawMode.NEON -> listOf(
                paint(color, px * 2).apply { maskFilter = BlurMaskFilter(px, BlurMaskFilter.Blur.NORMAL) },
                paint(Color.WHITE, px / 2)
            )
            // CLEAR wipes every pixel the stroke covers in the layer, over twice the width of a
            // plain stroke.
            DrawMode.ERASE -> listOf(paint(Color.TRANSPARENT, px * 2).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            })
        }
    }

    /** Draws the strokes on their own layer, so erasing clears strokes only. */
    fun draw(canvas: Canvas) {
        // An empty list skips allocating an offscreen layer.
        if (strokes.isEmpty()) return
        val layer = canvas.saveLayer(null, null)
        strokes.forEach { stroke -> stroke.paints.forEach { canvas.drawPath(stroke.path, it) } }
        canvas.restoreToCount(layer)
    }
}
