/*
 * Combines a custom seek bar with a value label from its own layout and an optional outside
 * TextView that floats above the thumb during drags. Every progress change goes through the lambda
 * set by setProgressChangeListener. That lambda updates the label if showValuePreview was called,
 * places and fades in the attached preview, restarts its hide timer, and then passes the value on.
 * setProgressChangeListener detaches any preview, so attachPreview must be called after it.
 * setSeekRange also hides the label until showValuePreview is called again.
 */
package com.dalneren.cut.paste.photo.views

import res.DimenResources
import databinding.OptionSeekBarBinding
import util.fadeIn
import util.getDimensionPx
import util.hide
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

class OptionSeekBar @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr) {

    private val binding: OptionSeekBarBinding =
        OptionSeekBarBinding.inflate(LayoutInflater.from(ctx), this, true)

    /**
     * Hides the label and clears its flag, so a new range never shows a value left over from the
     * old one.
     */
    fun setSeekRange(progress: Int, min: Int, max: Int, markers: List<Float>? = null) {
        binding.valueText.setVisibility(GONE)
        valueTextVisible = false
        binding.seekBarView.setRangeAndMarkers(progress, min, max, markers)
    }

    val currentProgress: Int get() = binding.seekBarView.getProgress()

    private var valueTextVisible = false
    private var hasPreviewView = false
    private var previewView: TextView? = null
    private var hideDelayMs: Long = 1500
    /**
     * This is one shared instance so that removeCallbacks can cancel the pending hide. Each
     * progress change therefore restarts the 1500 ms countdown instead of queueing more hides.
     */
    private val hidePreviewRunnable = Runnable {
        try {
            previewView?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Redraws the bar (its thumb and markers) after a new range. */
    fun refresh() {
        binding.seekBarView.invalidate()
    }

    fun attachPreview(view: TextView) {
        hasPreviewView = true
        previewView = view
    }

    /** Stops showing the value above the thumb. */
    fun detachPreview() {
        hasPreviewView = false
        previewView?.setVisibility(INVISIBLE)
        previewView = null
    }

    fun showValuePreview() {
        valueTextVisible = true
        // Shows the current value right away rather than waiting for the next progress change.
        binding.valueText.setText(binding.seekBarView.getProgress().toString())
        binding.valueText.setVisibility(VISIBLE)
    }

    fun setProgressChangeListener(listener: ((progress: Int) -> Unit)?) {
        hasPreviewView = false
        previewView?.setVisibility(INVISIBLE)
        previewView = null
        binding.seekBarView.setProgressChangeListener { progress ->
            if (valueTextVisible) {
                binding.valueText.setText(progress.toString())
            }

            if (hasPreviewView) {
                previewView?.let {
                    try {
                        val seekBar = binding.seekBarView
                        it.text = progress.toString()
                        it.post {
                            it.requestLayout()

                            // Center the preview above the thumb
                            val bounds = seekBar.thumb.bounds
                            val offsetExtra = it.context.getDimensionPx(DimenResources.offset)
                            // The thumb centre is placed under the preview's middle. Example:
                            // seekBar.x 40, thumb centre 100, preview width 60 and offset 0 give
                            // 40 + 100 − 30 = 110.
                            val targetX = seekBar.x + bounds.exactCenterX() -
                                    it.measuredWidth / 2f + offsetExtra

                            it.x = targetX
                            it.fadeIn()

                            it.removeCallbacks(hidePreviewRunnable)
                            it.postDelayed(hidePreviewRunnable, hideDelayMs)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Called last for every change, after the label and preview are updated. A null
            // listener still leaves the label and preview working.
            listener?.invoke(progress)
        }
    }
}
