/*
 * Draws a bitmap through one matrix and edits that matrix from the gestures its container passes
 * on. The bitmap is offset by half its size, so the matrix origin is the bitmap's centre, and
 * getHitScore, the frame in onDraw and onSizeChanged all work from that centre. startTouch must
 * come first in each gesture: it sets the point that the move steps are measured from and selects
 * the sticker. onSizeChanged does the first placement once the view has a size, unless
 * setMatrixValues has already placed it.
 */
package com.elvalia.sticker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * One sticker on a [StickerFrameLayout], as big as the container: [bitmap] drawn through
 * [stickerData]'s matrix (first placed in the middle at a third of the container, then kept in place
 * relative to it when it is resized), moved with one finger,
 * scaled and rotated with two, and framed while selected. The container hands it the touches.
 * [filePath] is the image file it was made from, which a saved state keeps.
 */
@SuppressLint("ViewConstructor")
class StickerView(context: Context, val bitmap: Bitmap?, val filePath: String? = null) : View(context) {

    /**
     * Negative half sizes, so the bitmap's centre sits at the matrix origin; a null bitmap gives 0
     * and draws nothing.
     */
    val stickerData = StickerData(-(bitmap?.width ?: 0) / 2f, -(bitmap?.height ?: 0) / 2f)
    var paint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    var decorateViewSelected = false
        set(value) {
            field = value
            invalidate()
        }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x1E, 0x6F, 0xD9)
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val framePath = Path()
    /**
     * Set by the first sizing or by setMatrixValues; once it is set, sizing only rescales and
     * never centres again.
     */
    private var placed = false
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f
    /**
     * False until a two-finger move has recorded span and angle; the first such move only records
     * them, so the sticker does not jump.
     */
    private var twoFingers = false

    /** The drawing matrix's nine values, as [setMatrixValues] takes them back. */
    fun matrixValues() = FloatArray(9).also { stickerData.drawMatrix.getValues(it) }

    fun setMatrixValues(values: FloatArray) {
        stickerData.drawMatrix.setValues(values)
        placed = true
        invalidate()
    }

    /** -1 where the sticker is not; else from 0 at its corners to 1 at its centre. */
    fun getHitScore(x: Float, y: Float): Float {
        val inverse = Matrix()
        // A matrix scaled to zero cannot be inverted, so such a sticker is never hit.
        if (bitmap == null || !stickerData.drawMatrix.invert(inverse)) return -1f
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        val halfWidth = -stickerData.bitmapLeft
        val halfHeight = -stickerData.bitmapTop
        if (abs(point[0]) > halfWidth || abs(point[1]) > halfHeight) return -1f
        // The distance from the centre in half-size units, divided by the corner distance √2: the
        // centre gives 1, the corners 0, and an edge midpoint 1 − 1/√2 ≈ 0.29.
        return 1f - hypot(point[0] / halfWidth, point[1] / halfHeight) / SQRT_2
    }

    /** A gesture on this sticker begins at (x, y): it becomes the selected one. */
    fun startTouch(x: Float, y: Float) {
        lastX = x
        lastY = y
        twoFingers = false
        decorateViewSelected = true
    }

    /** Moves, scales and rotates with the touches its container hands on; leaves them to the container. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // One finger translates by its step since the last event; two or more fingers hand
            // over to twoFingerMove.
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) twoFingerMove(event) else {
                stickerData.drawMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                twoFingers = false
                // The last point moves to the finger that stays (index 1 if index 0 lifted, else
                // 0), so the next one-finger move does not jump by the gap between the fingers.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining)
                lastY = event.getY(remaining)
            }
        }
        invalidate()
        return false
    }

    private fun twoFingerMove(event: MotionEvent) {
        val dx = event.getX(1) - event.getX(0)
        val dy = event.getY(1) - event.getY(0)
        val span = hypot(dx, dy)
        // Angle of the line between the two fingers, in degrees, as postRotate takes it.
        val angle = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
        val centreX = (event.getX(0) + event.getX(1)) / 2
        val centreY = (event.getY(0) + event.getY(1)) / 2
        // lastSpan > 0 keeps a zero-distance pair from dividing by zero.
        if (twoFingers && lastSpan > 0f) {
            stickerData.drawMatrix.apply {
                // Pans by the midpoint's step, then scales and rotates about the new midpoint:
                // fingers spreading from 100 to 150 pixels apart scale by 1.5 around the point
                // between them.
                postTranslate(centreX - lastX, centreY - lastY)
                postScale(span / lastSpan, span / lastSpan, centreX, centreY)
                postRotate(angle - lastAngle, centreX, centreY)
            }
        }
        twoFingers = true
        lastSpan = span
        lastAngle = angle
        lastX = centreX
        lastY = centreY
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val image = bitmap ?: return
        if (placed && w > 0 && h > 0 && oldw > 0 && oldh > 0) {
            // A placed sticker keeps its place and size relative to the resized container.
            val centre = floatArrayOf(0f, 0f).also { stickerData.drawMatrix.mapPoints(it) }
            // The smaller ratio keeps the aspect: going from 1000×800 to 500×800 scales the
            // sticker by 0.5.
            val scale = min(w.toFloat() / oldw, h.toFloat() / oldh)
            stickerData.drawMatrix.postScale(scale, scale, centre[0], centre[1])
            // Then shifts the centre in proportion on each axis: a centre at x 600 in a 1000-wide
            // view moves to 300 in a 500-wide one.
            stickerData.drawMatrix.postTranslate(centre[0] * (w.toFloat() / oldw - 1), centre[1] * (h.toFloat() / oldh - 1))
        }
        // First layout of an unplaced sticker: fits its longer side to a third of the view's
        // shorter side and centres it.
        if (placed || w == 0 || h == 0) return
        // Example: a 600×300 bitmap in a 900×1500 view gets scale 900 / 3 / 600 = 0.5, so it shows
        // at 300×150.
        val scale = min(w, h) / 3f / max(image.width, image.height)
        stickerData.drawMatrix.setScale(scale, scale)
        stickerData.drawMatrix.postTranslate(w / 2f, h / 2f)
        placed = true
    }

    override fun onDraw(canvas: Canvas) {
        val image = bitmap ?: return
        canvas.save()
        canvas.concat(stickerData.drawMatrix)
        canvas.drawBitmap(image, stickerData.bitmapLeft, stickerData.bitmapTop, paint)
        canvas.restore()
        if (decorateViewSelected) {
            val left = stickerData.bitmapLeft
            val top = stickerData.bitmapTop
            // The four corners in bitmap space, clockwise from top left, mapped to the screen so
            // the frame follows rotation and scale. The stroke width stays fixed because the path
            // is drawn after restore.
            val corners = floatArrayOf(left, top, -left, top, -left, -top, left, -top)
            stickerData.drawMatrix.mapPoints(corners)
            framePath.reset()
            framePath.moveTo(corners[0], corners[1])
            for (i in 2 until corners.size step 2) framePath.lineTo(corners[i], corners[i + 1])
            framePath.close()
            canvas.drawPath(framePath, framePaint)
        }
    }

    private companion object {
        const val SQRT_2 = 1.4142135f
    }
}
