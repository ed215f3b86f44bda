/*
 * Draws an editable text field whose text can get an outline in a second color. onDraw lets the
 * base class draw the text, then, for OUTER_STROKE with a nonzero stroke color, draws it twice
 * more through drawStrokedText: first a wide stroke in the outline color, then a fill in the text
 * color on top. Between cachePaddings and endPaddingCache the compound paddings are frozen, and
 * invalidate, postInvalidate and requestLayout are ignored, so the setTextColor calls made while
 * drawing schedule no further draw or layout. The public setters only store values and request no
 * redraw themselves.
 */
package com.dalneren.cut.paste.photo.views

import textstyle.TextStyleType
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class StrokedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Zero leaves the outline off, because drawStrokedText then draws nothing extra.
     */
    private var magicStrokeColor: Int = 0
    private var paddingsCached = false
    private var textStyleType: TextStyleType = TextStyleType.NORMAL
    private var strokeMiter: Float = 5f
    private var strokeJoin: Paint.Join = Paint.Join.ROUND
    /**
     * Base width: the outline pass uses four times this value and the fill pass uses it as is.
     */
    private var strokeWidth: Float = 5f

    /**
     * Order is left, right, top, bottom, matching the indexes read by the four getCompoundPadding
     * overrides.
     */
    private var cachedPaddings = IntArray(4)

    // Freezes the compound paddings and suppresses invalidation while the text is redrawn in onDraw.
    private fun cachePaddings() {
        cachedPaddings = intArrayOf(
            compoundPaddingLeft,
            compoundPaddingRight,
            compoundPaddingTop,
            compoundPaddingBottom
        )
        paddingsCached = true
    }

    private fun endPaddingCache() {
        paddingsCached = false
    }

    override fun getCompoundPaddingLeft(): Int {
        return if (!paddingsCached) super.getCompoundPaddingLeft() else cachedPaddings[0]
    }

    override fun getCompoundPaddingRight(): Int {
        return if (!paddingsCached) super.getCompoundPaddingRight() else cachedPaddings[1]
    }

    override fun getCompoundPaddingTop(): Int {
        return if (!paddingsCached) super.getCompoundPaddingTop() else cachedPaddings[2]
    }

    override fun getCompoundPaddingBottom(): Int {
        return if (!paddingsCached) super.getCompoundPaddingBottom() else cachedPaddings[3]
    }

    private var originalTextColor: Int = Color.BLACK

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }
    /**
     * The outline pass runs first so the fill pass covers its inner half. With strokeWidth 5 the
     * outline is drawn 20 px wide, reaching 10 px past each glyph edge, and the fill 5 px wide,
     * reaching 2.5 px past it, which leaves about 7.5 px of outline color showing.
     */
    private fun drawStrokedText(
        canvas: Canvas?,
        x: Float,
        y: Float,
        action: () -> Unit
    ) {
        // Saved before setTextColor swaps in the outline color, so the fill pass can restore it.
        originalTextColor = currentTextColor
        if(magicStrokeColor != 0) {
            canvas?.save()

            paint.style = Paint.Style.STROKE
            paint.strokeJoin = strokeJoin
            paint.strokeMiter = strokeMiter
            setTextColor(magicStrokeColor)
            paint.strokeWidth = strokeWidth * 4

            canvas?.translate(x, y)
            action()
            canvas?.restore()

            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeJoin = strokeJoin
            paint.strokeMiter = strokeMiter
            setTextColor(originalTextColor)
            paint.strokeWidth = strokeWidth
            action()
            // Back to the plain fill, so a later normal draw is not thickened.
            paint.style = Paint.Style.FILL
        }
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Frozen after super.onDraw, so the extra passes position text with the same paddings as
        // the base draw.
        cachePaddings()
        when(textStyleType) {
            TextStyleType.NORMAL -> {

            }
            TextStyleType.OUTER_STROKE -> {
                drawStrokedText(canvas, 0f, 0f) {
                    super.onDraw(canvas)
                }
            }
        }
        endPaddingCache()
    }

    fun setMagicStrokeColor(color: Int) {
        magicStrokeColor = color
    }

    fun setMagicTextColor(color: Int) {
        setTextColor(color)
    }

    fun setMagicTypeFace(typeface: Typeface) {
        setTypeface(typeface)
    }

    fun setTextStyleType(style: TextStyleType) {
        textStyleType = style
    }

    /**
     * Redraw requests are dropped only while paddings are frozen, which is only during onDraw; at
     * other times they pass through.
     */
    override fun invalidate() {
        if (!paddingsCached) {
            super.invalidate()
        }
    }

    override fun postInvalidate() {
        if (!paddingsCached) {
            super.postInvalidate()
        }
    }

    override fun invalidate(l: Int, t: Int, r: Int, b: Int) {
        if (!paddingsCached) {
            super.invalidate()
        }
    }

    override fun invalidate(dirty: Rect) {
        if (!paddingsCached) {
            super.invalidate()
        }
    }

    override fun postInvalidate(left: Int, top: Int, right: Int, bottom: Int) {
        if (!paddingsCached) {
            super.postInvalidate(left, top, right, bottom)
        }
    }

    /**
     * Layout requests are dropped the same way, so a color change during onDraw cannot trigger a
     * relayout.
     */
    override fun requestLayout() {
        if (!paddingsCached) {
            super.requestLayout()
        }
    }
}
