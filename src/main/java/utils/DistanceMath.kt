package utils

import kotlin.math.hypot

object DistanceMath {
    /** The straight-line distance between two points. */
    @JvmStatic
    fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Double =
        hypot((x2 - x1).toDouble(), (y2 - y1).toDouble())
}
