/*
 * Routes each touch to the pan controller first. Only when no two-finger gesture is active does it
 * turn the touch into picture coordinates and feed the stroke or automatic-erase controller, and
 * both report back to the host view. The host is every listener, so the gesture results land on
 * the same view that is redrawn after each event. The `touching` flag and the mapped `point` are
 * shared between onTouch and drawOffset.
 */
package controllers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import utils.DensityUtils
import model.BrushType

/**
 * The touch layer of views.ModifyView: two fingers pan and zoom, one finger draws a stroke (or runs
 * the automatic erase), at `offset` dp above the finger in OFFSET mode; it also draws the stroke
 * in progress and the brush circle.
 */
class BrushOverlay<T>(private val host: T) where T : View, T : PanController.Listener,
    T : AutoController.Listener, T : PathController.Listener {

    private val pan = PanController(host, host)
    private val auto = AutoController(host)
    private val paths = PathController(host)
    private val inverse = Matrix()
    private val point = FloatArray(2)
    private var touching = false
    private var radius = 1f
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    private var _offset = 0
    val offset: Int
        get() = _offset

    fun setOffset(offset: Int) {
        _offset = offset
        host.invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        host.invalidate()
    }

    /** The stroke in progress, in picture coordinates (the canvas is already mapped). */
    fun drawBrush(canvas: Canvas, paint: Paint, isAuto: Boolean) {
        if (!isAuto) paths.path?.let { canvas.drawPath(it, paint) }
    }

    /** The brush circle where the stroke lands, while a finger is down. */
    fun drawOffset(canvas: Canvas, isAuto: Boolean, isOffset: Boolean) {
        if (!touching) return
        // Example: a radius of 40 gives a stroke width of 4 and, in AUTO mode, a circle of radius
        // 20.
        circlePaint.strokeWidth = radius / 10
        canvas.drawCircle(point[0], point[1], if (isAuto) radius / 2 else radius, circlePaint)
    }

    fun onTouch(event: MotionEvent, matrix: Matrix, brushType: BrushType) {
        pan.onTouch(event)
        // Pan runs first, so a second finger drops any stroke the first finger began instead of
        // handing it over.
        if (pan.active) {
            paths.cancel()
            touching = false
            host.invalidate()
            return
        }
        val lift = if (brushType == BrushType.OFFSET) DensityUtils.dpToPxFloat(host.resources, _offset.toFloat()) else 0f
        point[0] = event.x
        point[1] = event.y - lift
        // Inverting the view matrix maps view pixels back to the picture: with scale 2 and a shift
        // of 100 in x, (300, 420) becomes (100, 210).
        matrix.invert(inverse)
        inverse.mapPoints(point)
        val x = point[0]
        val y = point[1]
        val isAuto = brushType == BrushType.AUTO
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                if (isAuto) auto.start(x, y) else paths.start(x, y)
            }
            MotionEvent.ACTION_MOVE -> if (isAuto) auto.move(x, y) else paths.move(x, y)
            MotionEvent.ACTION_UP -> {
                touching = false
                if (isAuto) auto.apply() else paths.finish()
            }
            MotionEvent.ACTION_CANCEL -> {
                touching = false
                paths.cancel()
            }
        }
        host.invalidate()
    }
}
