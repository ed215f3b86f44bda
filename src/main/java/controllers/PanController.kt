/*
 * Feeds every event to a scale detector for the pinch, and pans by the midpoint of the first two
 * pointers. The gesture stays active from a second finger's down until the last finger lifts or
 * the gesture is cancelled, so one leftover finger does not pan.
 */
package controllers

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/** Two-finger pan and pinch over a view, reported in view pixels. */
class PanController(host: View, private val listener: Listener) {

    interface Listener {
        fun onPan(x: Float, y: Float)
        fun onPanEnd()
        fun onScale(detector: ScaleGestureDetector)
    }

    private val scaleDetector = ScaleGestureDetector(host.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            listener.onScale(detector)
            return true
        }
    })
    private var lastX = Float.NaN
    private var lastY = Float.NaN

    /** Whether a two-finger gesture is going on (it then owns the touch). */
    var active = false
        private set

    fun onTouch(event: MotionEvent) {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                active = true
                // NaN makes the first move after a new finger only record the midpoint, so panning
                // doesn't jump; after that, a midpoint moving from (200, 300) to (210, 290)
                // reports (10, -10).
                lastX = Float.NaN
            }
            MotionEvent.ACTION_MOVE -> if (active && event.pointerCount > 1) {
                val x = (event.getX(0) + event.getX(1)) / 2
                val y = (event.getY(0) + event.getY(1)) / 2
                if (!lastX.isNaN()) listener.onPan(x - lastX, y - lastY)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (active) {
                active = false
                listener.onPanEnd()
            }
        }
    }
}
