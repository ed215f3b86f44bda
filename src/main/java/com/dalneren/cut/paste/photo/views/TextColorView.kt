/*
 * Draws a round color swatch: a light gray ring around a filled circle in the item's color, plus a
 * white dot with a gray edge when the item is highlighted. setColorItem stores the item, parses
 * its hex color into the fill paint and redraws. onSizeChanged keeps bounds in step with the view
 * size, and every radius depends on bounds.
 */
package com.dalneren.cut.paste.photo.views

import colorpalette.ColorItem
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class TextColorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrStyle: Int = 0
) : View(context, attributeSet, defAttrStyle) {

    private val colorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.LTGRAY
    }

    private val ringPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.LTGRAY
    }
    private val bounds: RectF = RectF()
    private var colorItem: ColorItem = ColorItem()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Radii are fractions of centerX, which is half the width. At 100 px wide the ring is 45,
        // the color 40, the gray edge 25 and the white dot 20, so each gray band is 5 px wide.
        // Height does not affect them.
        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(),
            bounds.centerX() * 0.9f,
            ringPaint
        )
        canvas.drawCircle(
            bounds.centerX(), bounds.centerY(),
            bounds.centerX() * 0.8f,
            colorPaint
        )

        if (colorItem.isHighlighted) {
            canvas.drawCircle(
                bounds.centerX(), bounds.centerY(),
                bounds.centerX() * 0.5f,
                borderPaint
            )
            canvas.drawCircle(
                bounds.centerX(), bounds.centerY(),
                bounds.centerX() * 0.4f,
                highlightPaint
            )
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    fun setColorItem(item: ColorItem) {
        colorItem = item

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and then
        // invalidate is not reached.
        colorPaint.color = Color.parseColor(item.color.colorHex)

        invalidate()
    }
}
