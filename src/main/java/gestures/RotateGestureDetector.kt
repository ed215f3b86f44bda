/*
 * Measures the angle of the line from the first to the second pointer, and reports how much it
 * changed between consecutive moves. The last angle resets when fewer than two fingers are down or
 * one lifts, so a new gesture starts without a jump.
 */
package gestures

import android.content.Context
import android.view.MotionEvent
import kotlin.math.atan2

/** Hears two fingers turning: each move reports the turn (degrees) since the last one. */
class RotateGestureDetector(context: Context, private val listener: OnRotateListener) {

    interface OnRotateListener {
        fun onRotate(detector: RotateGestureDetector): Boolean
    }

    private var lastAngle: Float? = null
    private var delta = 0f

    fun rotationDelta(): Float = delta

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount < 2 || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = null
            return false
        }
        val angle = Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()
        val last = lastAngle
        lastAngle = angle
        if (last == null || event.actionMasked != MotionEvent.ACTION_MOVE) return false
        // Previous minus current: 30 degrees then 20 degrees gives 10.
        delta = last - angle
        return listener.onRotate(this)
    }
}
