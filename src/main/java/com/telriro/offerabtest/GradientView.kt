/*
 * Fills the whole view with one color whose alpha changes from top to bottom, with the fade
 * profile picked by an integer gradient type. The init block reads the color and the type from XML
 * attributes. onSizeChanged builds a vertical LinearGradient for the new height and installs it as
 * the paint's shader. onDraw fills a rectangle covering the view with that paint. For a type
 * outside 1 to 5, no shader is ever set, so the fill uses the paint's own color.
 */
package com.telriro.offerabtest

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import premiumhelper.R

class GradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint().apply { style = Paint.Style.FILL }
    /**
     * Selects the fade profile in getGradient; 1, the late fade-in, is the default both here and
     * when the attribute is absent.
     */
    private var gradientType: Int = 1
    private var defaultColor = 0
    private var color = 0
    private var clipPath: Path = Path();

    init {
        // The resource color is set before the attributes are read, so a view built in code
        // without attrs still has a color.
        defaultColor = ContextCompat.getColor(context, R.color.default_color)
        color = defaultColor
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.GradientView).apply {
                color = getColor(R.styleable.GradientView_color, defaultColor)
                gradientType = getInt(R.styleable.GradientView_gradientType, 1)
                // The TypedArray is recycled only after both reads; reading it after recycle is
                // not allowed.
                recycle()
            }
        }
    }

    /**
     * The top 15% is transparent, alpha rises to 127 at 25%, 204 at 35% and 255 at 50%, then stays
     * opaque. For a height of 200 px it is clear down to y=30 and opaque from y=100.
     */
    private fun createFadeInLateGradient(): LinearGradient {
        // setAlphaComponent keeps the RGB of color and replaces its alpha, so any alpha in the
        // color attribute is discarded.
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)
        val colorThird = ColorUtils.setAlphaComponent(color, 127)
        val colorSecond = ColorUtils.setAlphaComponent(color, 204)
        val colorFull = ColorUtils.setAlphaComponent(color, 255)

        val colors = intArrayOf(
            colorTransparent, colorTransparent, colorThird,
            colorSecond, colorFull, colorFull
        )
        // Each stop pairs with the color at the same index, so this array must stay the same
        // length as colors (six) and in increasing order.
        val positions = floatArrayOf(0f, 0.15f, 0.25f, 0.35f, 0.5f, 1f)
        // The gradient runs from y=0 to the current height, so it is only right once the view has
        // a size; CLAMP extends the end colors past either end.
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
        )
    }

    private fun createFadeInEarlyGradient(): LinearGradient {
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)
        val colorThird = ColorUtils.setAlphaComponent(color, 127)
        val colorSecond = ColorUtils.setAlphaComponent(color, 204)
        val colorFull = ColorUtils.setAlphaComponent(color, 255)

        val colors = intArrayOf(
            colorTransparent, colorTransparent, colorThird,
            colorSecond, colorFull, colorFull
        )
        // Uses the same alpha steps as the late profile but clear to 25% and opaque from 65%.
        val positions = floatArrayOf(0f, 0.25f, 0.35f, 0.45f, 0.65f, 1f)
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
        )
    }

    private fun createFadeInMidGradient(): LinearGradient {
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)
        val colorThird = ColorUtils.setAlphaComponent(color, 127)
        val colorSecond = ColorUtils.setAlphaComponent(color, 204)
        val colorFull = ColorUtils.setAlphaComponent(color, 255)

        val colors = intArrayOf(
            colorTransparent, colorTransparent, colorThird,
            colorSecond, colorFull, colorFull
        )
        // Clear to 20%, then a wider ramp that reaches full opacity at 65%.
        val positions = floatArrayOf(0f, 0.2f, 0.35f, 0.5f, 0.65f, 1f)
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
        )
    }

    /**
     * Reverses the order: opaque down to 15%, 204 at 25%, 127 at 30% and transparent from 45% to
     * the bottom.
     */
    private fun createFadeOutGradient(): LinearGradient {
        val colorFull = ColorUtils.setAlphaComponent(color, 255)
        val colorSecond = ColorUtils.setAlphaComponent(color, 204)
        val colorThird = ColorUtils.setAlphaComponent(color, 127)
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)

        val colors = intArrayOf(
            colorFull, colorFull, colorSecond,
            colorThird, colorTransparent, colorTransparent
        )
        val positions = floatArrayOf(0f, 0.15f, 0.25f, 0.3f, 0.45f, 1f)
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
        )
    }

    private fun createFadeInGradient(): LinearGradient {
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)
        val colorThird = ColorUtils.setAlphaComponent(color, 127)
        val colorSecond = ColorUtils.setAlphaComponent(color, 204)
        val colorFull = ColorUtils.setAlphaComponent(color, 255)

        val colors = intArrayOf(
            colorTransparent, colorTransparent, colorThird,
            colorSecond, colorFull, colorFull
        )
        // Clear down to 55%, opaque from 85%; for a height of 400 px it is clear to y=220 and
        // opaque from y=340.
        val positions = floatArrayOf(0f, 0.55f, 0.7f, 0.75f, 0.85f, 1f)
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
        )
    }

    private fun getGradient(): LinearGradient? {
        return when (gradientType) {
            1 -> createFadeInLateGradient()
            2 -> createFadeInEarlyGradient()
            3 -> createFadeInMidGradient()
            4 -> createFadeOutGradient()
            5 -> createFadeInGradient()
            else -> null
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // rewind empties the reused path, so each frame draws exactly one rectangle instead of
        // adding to the last.
        clipPath.rewind()
        clipPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CCW)
        canvas.drawPath(clipPath, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient is rebuilt on every size change because its end point is the height, which
        // already equals h here.
        getGradient()?.let {
            paint.shader = it
        }
    }
}
