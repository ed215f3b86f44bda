/*
 * Draws a blurred rounded-rectangle shadow behind its children from a bitmap built once per size
 * change. The bitmap is larger than the view by shadowPaddingPx on every side and is drawn at
 * minus that padding, so the blur can spread past the view's edges. The dp properties and the
 * colour are read only while rebuilding, so changes to them show after the next size change.
 */
package com.dalneren.cut.paste.photo.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {
    var dxDp: Float = 0f
    var dyDp: Float = 4f
    var blurDp: Float = 32f
    var cornerRadiusDp: Float = 16f
    var shadowColor = 0x1A400034.toInt()
    private var shadowBitmap: Bitmap? = null
    private var shadowPaddingPx = 0

    init {
        // FrameLayout skips its own drawing by default; this makes draw run so the shadow is
        // painted.
        setWillNotDraw(false) // yêu cầu gọi draw()
    }

    private fun updateShadowBitmap() {
        if (width <= 0 || height <= 0) return
        val scale = resources.displayMetrics.density
        val blur = blurDp * scale
        shadowPaddingPx =
            (blur + 8 * scale).toInt()   // padding để bóng không bị cắt, blur to hơn thì pad tự tăng
        val pad = shadowPaddingPx
        val w = width + pad * 2
        val h = height + pad * 2
        // The old bitmap is recycled before a new one replaces it.
        shadowBitmap?.recycle()
        shadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(shadowBitmap!!)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shadow radius is half the blur, and the transparent fill leaves only the shadow
            // visible.
            setShadowLayer(blur / 2, dxDp * scale, dyDp * scale, shadowColor)
            color = Color.TRANSPARENT
        }
        val radiusPx = cornerRadiusDp * scale
        c.drawRoundRect(
            RectF(pad.toFloat(), pad.toFloat(), (w - pad).toFloat(), (h - pad).toFloat()),
            radiusPx, radiusPx, p
        )
    }

    override fun draw(canvas: Canvas) {
        // Vẽ bóng trước
        shadowBitmap?.let { bmp ->
            val dx = -shadowPaddingPx.toFloat()
            val dy = -shadowPaddingPx.toFloat()
            canvas.drawBitmap(bmp, dx, dy, null)
        }
        // The shadow is drawn first, so the children paint on top of it.
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShadowBitmap()
    }
}
