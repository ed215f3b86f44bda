package com.dalneren.cut.paste.photo.views

import res.ColorIds
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

class CustomSeekBar @JvmOverloads constructor(
    private val ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatSeekBar(ctx, attrs, defStyle) {

    private val markerValues = mutableListOf<Float>()
    private val markerPoints = mutableListOf<Pair<Float, Float>>()
    private var markerRadius = 12f
    private var strokeWidth = 6f

    /**
     * Holds the last listener given, so that internal muting can put it back.
     */
    private var userListener: OnSeekBarChangeListener? = null

    /**
     * Attach a listener that will be invoked with the current progress on every change.
     * @param listener Lambda to be invoked with the current progress
     */
    fun setProgressChangeListener(listener: ((progress: Int) -> Unit)?) {
        // This goes through the override, so it replaces any earlier listener and is the one
        // restored after muting. It fires for programmatic changes too, except while muted.
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                listener?.invoke(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    fun getCtx(): Context = ctx

    /**
     * Markers outside the range sit at the ends. For example, with min 0 and max 100, a marker at
     * 150 is drawn at 100.
     */
    private fun clampProgress(p: Int) = p.coerceIn(min, max)

    /**
     * The thumb is moved to the target progress to read its x, then moved back. Thumb bounds are
     * only meaningful after layout.
     */
    private fun progressToX(progress: Int): Float {
        val current = getProgress()
        val listener = userListener

        // Mute listener while we temporarily move the thumb
        super.setOnSeekBarChangeListener(null)
        // The change is not animated, and it is not reported because the listener is detached.
        setProgress(progress, false)
        drawableStateChanged()
        jumpDrawablesToCurrentState()

        // Compute center of the thumb, that's the actual x for the dot
        val xCenter: Float = paddingLeft + thumb.bounds.exactCenterX()

        // Restore UI + listener
        setProgress(current, false)
        super.setOnSeekBarChangeListener(listener)
        return xCenter
    }

    private fun markerCenterY(): Float {
        // Keep the dot on the progress rail vertical center
        return paddingTop + progressDrawable.bounds.centerY().toFloat()
    }

    private fun addMarker(p: Int) {
        val p = clampProgress(p)
        val cx = progressToX(p)
        val cy = markerCenterY()
        markerPoints.add(cx to cy)
    }

    private fun addMarkerAt(progress: Float) {
        addMarker(progress.toInt())
        invalidate()
    }

    private fun addMarkers(markers: List<Number>) {
        // Float-to-Int conversion truncates toward zero, so 2.7 becomes progress 2.
        markers.forEach { addMarker(it.toFloat().toInt()) }
        invalidate()
    }

    /**
     * Show range (min–max) and current progress, then render marker points.
     */
    fun setRangeAndMarkers(progress: Int, min: Int, max: Int, markers: List<Float>?) {
        // Temporarily disable user listener while mutating internals
        super.setOnSeekBarChangeListener(null)

        // markerValues holds progress values, kept to place the markers again on resize.
        // markerPoints holds pixel positions.
        markerValues.clear()
        markerPoints.clear()

        this.setMin(min)
        this.setMax(max)
        this.setProgress(progress, false)

        // Restore user listener
        super.setOnSeekBarChangeListener(userListener)

        if (!markers.isNullOrEmpty()) {
            markerValues.addAll(markers)
            // Defer placement to post() so we get laid-out width/thumb
            post { addMarkers(markers) }
        } else {
            invalidate()
        }
    }

    /**
     * Each stored value is placed again after posting, so the thumb bounds reflect the new width.
     * The points placed before are dropped first.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { markerPoints.clear() }
        markerValues.forEach { mark ->
            post {
                addMarkerAt(mark)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (markerPoints.isNotEmpty()) {
            markerPoints.forEach { (cx, cy) ->
                val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.FILL
                    color = ContextCompat.getColor(ctx, ColorIds.marker)
                }
                val circleStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = this@CustomSeekBar.strokeWidth
                    color = ContextCompat.getColor(ctx, ColorIds.markerStroke)
                }
                // The fill is drawn first, so the stroke outlines it.
                canvas.drawCircle(cx, cy, markerRadius, circlePaint)
                canvas.drawCircle(cx, cy, markerRadius, circleStroke)
            }
        }

        // Draw the thumb again so it sits above the dots, where the base class draws it
        canvas.save()
        canvas.translate((paddingLeft - thumbOffset).toFloat(), paddingTop.toFloat())
        thumb?.draw(canvas)
        canvas.restore()
    }

    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        userListener = listener
        super.setOnSeekBarChangeListener(listener)
    }
}
