package utils

import android.graphics.ColorMatrix
import kotlin.math.cos
import kotlin.math.sin

object ColorMatrixUtils {
    /** Appends a rotation of the hue by the given degrees (luminance kept) to the matrix. */
    @JvmStatic
    fun applyHueRotation(matrix: ColorMatrix, degrees: Float) {
        if (degrees == 0f) return
        val angle = Math.toRadians(degrees.toDouble())
        val c = cos(angle).toFloat()
        val s = sin(angle).toFloat()
        val lr = 0.213f
        val lg = 0.715f
        val lb = 0.072f
        matrix.postConcat(ColorMatrix(floatArrayOf(
            lr + c * (1 - lr) + s * -lr, lg + c * -lg + s * -lg, lb + c * -lb + s * (1 - lb), 0f, 0f,
            lr + c * -lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * -lb + s * -0.283f, 0f, 0f,
            lr + c * -lr + s * -(1 - lr), lg + c * -lg + s * lg, lb + c * (1 - lb) + s * lb, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )))
    }
}
