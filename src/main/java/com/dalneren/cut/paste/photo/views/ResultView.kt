/*
 * Shows a masked cut-out image fitted into the view with an optional outline, lets the user move,
 * scale, rotate and tap texts, and renders the final bitmap. setImages and onSizeChanged both run
 * recalculate. recalculate widens the clip path's bounds by the stroke and keeps them rounded in
 * outputBounds (image space). It then fits and centres them in the view through transformMatrix
 * and maps them into contentBounds (view space). Drawing puts the mask down first and the image on
 * top through an SRC_IN paint, with the border underneath; sticker bitmaps appear only in the
 * result from getResult.
 */
package com.dalneren.cut.paste.photo.views

import utils.PaintFactory
import utils.TextController
import utils.colors
import utils.drawTextSticker
import util.ifNotNull
import utils.scale
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Parcelable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.annotation.ColorInt
import states.ResultSavedState
import states.TextState
import com.elvalia.sticker.StickerView
import com.dalneren.cut.paste.photo.draw.SerializablePath
import gestures.RotateGestureDetector
import state.TextItem
import texts.TextStyle
import texts.TextSticker
import kotlin.math.min

class ResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var imageBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    var onClipRectangleChanged: ((RectF) -> Unit)? = null
    var onInitEmojiListener: (() -> Unit)? = null
    var onEditTextClicked: ((TextSticker) -> Unit)? = null

    /**
     * SRC_IN keeps the image only where the layer already has alpha, so drawing the mask first
     * makes it act as a cut-out stencil.
     */
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    private val transformMatrix = Matrix()
    private val contentBounds = RectF()
    private val viewBounds = RectF()
    private val outputBounds = Rect()
    /**
     * Outline of the cut-out in image coordinates. While it is empty, recalculate leaves bounds
     * and matrix as they were.
     */
    private val clipPath = SerializablePath()

    init {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !isHardwareAccelerated) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 0f
        color = colors()[0]
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    fun getBorderWidth(): Int = borderWidth.toInt()

    fun getNumberOfTexts(): Int = textController.texts().size

    private val stickerMatrix = Matrix()
    private val stickerViews = mutableListOf<StickerView>()
    var textController: TextController = TextController()
        private set
    private val defaultStyle = TextStyle.create()

    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Scales only when a sticker is active, but the view redraws either way.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            textController.activeSticker()
                ?.also { textController.scale(detector.scaleFactor, detector.focusX, detector.focusY) }
            invalidate()
            return true
        }
    }

    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on every down makes the detector go on reporting the scroll and tap
        // events that follow.
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Scroll distances are the previous position minus the current one, so negating them
            // gives the finger's movement.
            textController.translate(-distanceX, -distanceY)

            invalidate()
            return true
        }
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val selected = textController.selectedText()
            // A tap outside the selected text returns false and opens no editor.
            if (e != null && selected != null && selected.containsPoint(e.x, e.y)) {
               onEditTextClicked?.invoke(selected)
                return true
            }
            return false
        }
    }
    private val gestureDetector = GestureDetector(context, gestureListener)

    private val rotateListener = object : RotateGestureDetector.OnRotateListener {
        override fun onRotate(detector: RotateGestureDetector) : Boolean {
            textController.rotate(-detector.rotationDelta())
           invalidate()
           return true
        }

    }
    private val rotateDetector = RotateGestureDetector(context, rotateListener)

    private fun recalculate() {
        // An empty path has no bounds to fit; fitMatrixToView would divide by a zero-width rect.
        if (clipPath.isEmpty) {
            return
        }
        // Order matters: the bounds come first, then the matrix, then contentBounds mapped through
        // that matrix, and only then the styles, which read contentBounds.
        val clipRect = computeClipBounds()
        fitMatrixToView(clipRect)
        notifyClipRectangle(clipRect)
        updateTransform()
        invalidate()
    }

    private fun notifyClipRectangle(rect: RectF) {
        // The listener receives the contentBounds field itself, which the next recalculation
        // overwrites in place.
        transformMatrix.mapRect(contentBounds, rect)
        onClipRectangleChanged?.invoke(contentBounds)
    }

    private fun fitMatrixToView(rect: RectF) {
        // Uniform fit. Example: view 1000×800 and rect 200×100 at (50, 50) give scale min(5, 8) =
        // 5. The rect becomes 1000×500, so dx = 0 and dy = 150 centre it vertically.
        val scale = min(viewBounds.width() / rect.width(), viewBounds.height() / rect.height())
        transformMatrix.setTranslate(-rect.left, -rect.top)
        transformMatrix.postScale(scale, scale)

        val dx = (viewBounds.width() - rect.width() * scale) / 2f
        val dy = (viewBounds.height() - rect.height() * scale) / 2f
        transformMatrix.postTranslate(dx, dy)
    }

    private fun computeClipBounds(): RectF {
        val clipRect = RectF()

        clipPath.computeBounds(clipRect, true)
        // Widened by the full stroke width on each side, so a border stroked centred on the path
        // stays inside the bounds.
        clipRect.left -= borderPaint.strokeWidth
        clipRect.top -= borderPaint.strokeWidth
        clipRect.right += borderPaint.strokeWidth
        clipRect.bottom += borderPaint.strokeWidth

        // outputBounds gets the rounded integer copy, which sets the size of the rendered result
        // bitmap.
        clipRect.round(outputBounds)
        return clipRect
    }

    fun setImages(image: Bitmap?, mask: Bitmap?, pathProvider: SerializablePath) {
        imageBitmap = image
        maskBitmap = mask
        clipPath.reset()
        clipPath.set(pathProvider)
        recalculate()
    }

    private fun Float.dpToPx(context: Context): Float {
        // densityDpi divided by 160; at 480 dpi a value is tripled.
        val scaledDensity = context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        return this * scaledDensity
    }

    private fun drawStickers(canvas: Canvas) {
        // setMatrix replaces the canvas matrix, so each sticker's drawMatrix ignores the result
        // matrix; renderResult's save and restore bring that matrix back. Both axes use the width
        // ratio.
        stickerViews.forEach { stickerContainerView ->
            stickerMatrix.set(stickerContainerView.stickerData.drawMatrix)
            stickerMatrix.postScale(
                outputBounds.width() / contentBounds.width(),
                outputBounds.width() / contentBounds.width()
            )
            canvas.setMatrix(stickerMatrix)
            stickerContainerView.bitmap.ifNotNull { stickerBitmap ->
                canvas.drawBitmap(
                    stickerBitmap,
                    stickerContainerView.stickerData.bitmapLeft,
                    stickerContainerView.stickerData.bitmapTop,
                    stickerContainerView.paint
                )
            }
        }
    }

    private fun drawContent(canvas: Canvas) {

        // The outer layer holds the border. The inner layer keeps SRC_IN limited to mask and
        // image, so the border pixels are never treated as destination.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.concat(transformMatrix)

        if (borderPaint.strokeWidth != 0f) {
            canvas.drawPath(clipPath, borderPaint)
        }

        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        maskBitmap.ifNotNull { mask ->
            canvas.drawBitmap(mask, 0f, 0f, null)
        }
        imageBitmap.ifNotNull { image ->
            canvas.drawBitmap(image, 0f, 0f, bitmapPaint)
        }

        canvas.restore()
        canvas.restore()

        // Drawn after both restores, so texts use view coordinates without transformMatrix.
        textController.texts().forEach { textSticker ->
            canvas.drawTextSticker(textSticker)
        }

    }

    private fun Float.getScaledBorderWidthFor(matrix: Matrix): Float {
        // Example: width 4, matrix scale 2 and 480 dpi give 4 / 2 = 2, then 2 × 3 = 6 px of stroke
        // in image space.
        val scaledValue = this / matrix.scale()
        return scaledValue.dpToPx(context)
    }

    private fun renderResult(matrix: Matrix): Bitmap {
        val resultBitmap =
            Bitmap.createBitmap(outputBounds.width(), outputBounds.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        canvas.concat(matrix)
        if (borderPaint.strokeWidth != 0f) {
            canvas.drawPath(clipPath, borderPaint)
        }
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

        maskBitmap.ifNotNull { mask ->
            canvas.drawBitmap(mask, 0f, 0f, null)
        }

        imageBitmap.ifNotNull { image ->
            canvas.drawBitmap(image, 0f, 0f, bitmapPaint)
        }

        // concat came before saveLayer, so the result matrix still applies after this restore.
        canvas.restore()

        canvas.save()
        drawStickers(canvas)
        canvas.restore()

        val textMatrix = Matrix()
        // Shifts the contentBounds origin onto the outputBounds origin, then scales by the
        // output/content width ratio about outputBounds' top-left. The canvas still carries the
        // result matrix when textMatrix is used.
        textMatrix.setTranslate(outputBounds.left - contentBounds.left, outputBounds.top - contentBounds.top)
        val outputScale = (outputBounds.width()/contentBounds.width())
        textMatrix.postScale(outputScale, outputScale, outputBounds.left.toFloat(), outputBounds.top.toFloat())

        textController.texts().forEach { textSticker ->
            canvas.drawTextSticker(textSticker, textMatrix)
        }

        return resultBitmap
    }

    private fun updateTransform() {
        defaultStyle.applyTo(contentBounds, transformMatrix)
        textController.applyStyle(defaultStyle)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipRect(contentBounds)
        // Fills the clipped area with the PaintFactory paint before the content is drawn.
        canvas.drawPaint(PaintFactory.create())
        drawContent(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size needs a new fit, so the matrix and contentBounds are rebuilt.
        viewBounds.set(0f, 0f, w.toFloat(), h.toFloat())
        recalculate()
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Null when the superclass saves nothing, in which case no matrix or border width is kept.
        val extraSavedState = super.onSaveInstanceState()?.let { ResultSavedState(it) }
        extraSavedState?.saveMatrix(transformMatrix)
        extraSavedState?.saveBorderWidth(borderWidth)
        return extraSavedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is ResultSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.getSuperState())

        fun restoreState() {
            transformMatrix.set(state.matrixValues())
            borderWidth = state.borderWidth()
            borderPaint.strokeWidth = borderWidth.getScaledBorderWidthFor(transformMatrix)
            invalidate()
        }

        // While a layout is pending, restoring waits. During layout, onSizeChanged runs
        // recalculate and would overwrite the restored matrix; layout-change listeners run after
        // that. The listener removes itself, so it fires once.
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    restoreState()
                }
            })
        } else {
            restoreState()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handled = false
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A down lets the controller pick a text by touch position before the
                    // detectors act on the event.
                    textController.onTouchDown(event.x, event.y)
                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    invalidate()
                }
            }

            // Each result is stored before they are combined, so all three detectors see every
            // event; a short-circuiting || would starve the later ones.
            val scale = scaleDetector.onTouchEvent(event)
            val move = gestureDetector.onTouchEvent(event)
            val rotate = rotateDetector.onTouchEvent(event)
            handled = scale || move || rotate
        }
        return handled
    }

    /**
     * Starts at zero, so no border is drawn until setBorderWidth gives one.
     */
    private var borderWidth: Float = 0F.dpToPx(context)

    fun setBorderWidth(width: Float) {
        borderWidth = width
        // The stroke is scaled against the current transform. recalculate reruns because the clip
        // bounds grow with the stroke.
        borderPaint.strokeWidth = width.getScaledBorderWidthFor(transformMatrix)
        recalculate()
    }

    fun setBorderColor(@ColorInt color: Int) {
        borderPaint.color = color
        invalidate()
    }

    fun setStickerViews(newStickerViews: List<StickerView>) {
        // Copied into the view's own list. No redraw is needed because stickers are drawn only
        // into getResult's bitmap.
        stickerViews.clear()
        stickerViews.addAll(newStickerViews)
    }

    fun getResult(): Bitmap? {

        // Null until a non-empty path has been fitted.
        if (outputBounds.isEmpty) {
            return null
        }
        // Example: transform scale 5 makes contentBounds 1000 wide; with outputBounds 200 wide,
        // outputScale is 0.2. The net scale is 1, so image pixels land 1:1 in the result, shifted
        // so the content's top-left is at the origin.
        val resultMatrix = Matrix(transformMatrix)
        resultMatrix.postTranslate(-contentBounds.left, -contentBounds.top)

        val outputScale = (outputBounds.width()/contentBounds.width())
        resultMatrix.postScale(outputScale, outputScale)

        // Null without an image, even when a mask is set.
        return imageBitmap?.run {
            renderResult(resultMatrix)
        }
    }

    fun getTextItem(index: Int): TextItem {
        return textController.itemAt(index)
    }

    fun getTextState(index: Int): TextState {
        return textController.stateAt(index)
    }

    fun updateText(index: Int, textState: TextState, textItem: TextItem?) {
        // Pushes the default style, built from contentBounds in updateTransform, to the controller
        // before the text is rebound.
        textController.applyStyle(defaultStyle)
        textController.bindText(index, textState, textItem, defaultStyle)
        invalidate()
    }

    fun updateTextState(viewState: TextState) {
        // viewState.id must be non-null; !! throws otherwise.
        textController.updateViewState(id = viewState.id!!, textState = viewState)
        invalidate()
    }

    fun getTextStyle(id: Int): TextStyle = textController.stateAt(id).style

    /** Adds a text with this id to the result, at the given placement or centred. */
    fun addText(id: Int, textItem: TextItem, textStyle: TextStyle?) {
        // Pushes the current default style to the controller before adding, as updateText does.
        textController.applyStyle(defaultStyle)
        textController.add(id, textItem, textStyle)
        invalidate()
    }

    /** Replaces the text with the item's id. */
    fun updateTextItem(textItem: TextItem) {
        textController.update(textItem)
        invalidate()
    }
}
