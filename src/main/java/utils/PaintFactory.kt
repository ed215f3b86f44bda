package utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader

/** Paints shared by the editing views. */
object PaintFactory {
    /** A grey checkerboard, the usual backdrop that shows transparent pixels. */
    fun background(): Paint {
        val cell = 16
        val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
        Canvas(tile).apply {
            drawColor(Color.WHITE)
            val grey = Paint().apply { color = Color.LTGRAY }
            drawRect(0f, 0f, cell.toFloat(), cell.toFloat(), grey)
            drawRect(cell.toFloat(), cell.toFloat(), cell * 2f, cell * 2f, grey)
        }
        return Paint().apply { shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
    }

    /** The same backdrop, by the name the result view uses. */
    fun create(): Paint = background()
}
