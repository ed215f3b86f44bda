package utils

import android.content.res.Resources
import android.util.TypedValue

/** dp to pixels on the given resources' screen. */
object DensityUtils {
    @JvmStatic
    fun dpToPxFloat(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    @JvmStatic
    fun dpToPx(resources: Resources, dp: Int): Int = dpToPxFloat(resources, dp.toFloat()).toInt()
}
