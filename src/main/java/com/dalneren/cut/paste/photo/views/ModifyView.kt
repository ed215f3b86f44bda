/*
 * Edits a mask over a source picture. The picture is drawn through drawMatrix, which fits, pans
 * and zooms it, and an alpha-only mask layer the size of the picture sits above it under a tinted
 * overlay. Pan, auto and path gestures arrive through the listener methods this view implements,
 * and each finished stroke or applied auto mask becomes an undo step. Undo and redo move steps
 * between two stacks, then rebuild the mask by replaying from the newest flood-erase snapshot, or
 * from the base bitmap. sessionStart marks where a tool session began, so applyChanges can roll
 * back only that session.
 */
package com.dalneren.cut.paste.photo.views

import utils.PaintFactory
import util.ifNotNull
import res.ColorIds
import res.IntegerIds
import automask.AutoMasker
import com.dalneren.cut.paste.photo.draw.SerializablePath
import model.BrushType
import controllers.AutoController
import controllers.BrushOverlay
import controllers.PanController
import controllers.PathController
import models.BrushPath
import models.ModifyData
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import com.elvalia.opencvlib.OpenCVLib
import java.util.Stack
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class ModifyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PanController.Listener,
    AutoController.Listener, PathController.Listener {
    private var animationStep = 0
    private var scrollRunnable: Runnable? = null
    private var undoRedoListener: ((Int, Int) -> Unit)? = null
    private var historyChanged: Boolean = false
    /**
     * The mask the editor started from; replay falls back to it when no flood-erase snapshot is on
     * the undo stack.
     */
    private var baseBitmap: Bitmap? = null
    /**
     * ARGB copy of the latest mask handed in; updateMaskLayer draws it into a fresh
     * resultMaskBitmap.
     */
    private var maskBitmap: Bitmap? = null
    /**
     * Cut-out taken when an auto gesture starts, so each move reruns the auto masker on the same
     * input.
     */
    private var autoBackupBitmap: Bitmap? = null
    /**
     * ALPHA_8 layer the size of srcBitmap; strokes draw into it through maskCanvas, and
     * resultBitmap, resultMask and borderPath read it.
     */
    private var resultMaskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var brushType = BrushType.PAINT

    private val imageRect = RectF()
    /**
     * Maps image pixels to view pixels; fitting, panning, zooming and the scroll animation all
     * change it.
     */
    private val drawMatrix = Matrix()
    private val viewRect = RectF()
    private val mappedRect = RectF()

    private var brushRadius: Float = 1f

    /**
     * SRC_IN tints only where the layer already has alpha, that is the mask and brush drawn before
     * it in onDraw; alpha 170 of 255 lets the picture show through.
     */
    private val overlayPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            setColor(ContextCompat.getColor(context, ColorIds.mask_overlay))
            alpha = 170
        }
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val brushSizeBase = context.resources.getInteger(IntegerIds.brush_size_base)
    private val brushSizeMax = context.resources.getInteger(IntegerIds.brush_size_max).toFloat()
    private val brushOverlay = BrushOverlay(this)
    private val savedMatrix: Matrix = Matrix()
    private val inverseMatrix: Matrix = Matrix()
    private val clearXfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * Passed to the brush overlay inside the mask layer in onDraw; setBrushType gives it CLEAR for
     * the erasing types, matching how their strokes are drawn into the mask.
     */
    private val brushPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
    /**
     * Draws strokes into the mask both live and on replay, so its width and xfermode are set right
     * before each draw.
     */
    private val pathPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    private val matrixValues = FloatArray(9)

    private var brushSizeFactor = 0.3f
    /**
     * A fifth of the image's shorter side, in view pixels at the fitted scale; set by
     * fitImageToView.
     */
    private var baseBrushRadius = 1f
    /**
     * baseBrushRadius times the size factor, never below 10; multiplied by brushRadius before
     * being mapped into image pixels.
     */
    private var scaledBrushRadius = 1f
    private var lastScaleFactor = 1f
    private var minScale = 1f
    private var maxScale = 1f

    /**
     * History, oldest first: PathEntry steps hold one stroke, FloodErase steps a whole mask
     * snapshot. Each new step clears redoStack.
     */
    private val undoStack = ArrayList<ModifyData>()
    private val redoStack = ArrayList<ModifyData>()
    /**
     * Rebuilt at every read from the contours of resultMaskBitmap, each closed back to its first
     * point; the same path object is reset and refilled, so a kept reference changes on the next
     * read.
     */
    val borderPath = SerializablePath()
        get() {
            field.reset()
            OpenCVLib.getContours(resultMaskBitmap)?.forEach { e ->
                // Each contour is a flat array of x, y pairs
                (e as IntArray).let {
                    val firstX = it[0].toFloat()
                    val firstY = it[1].toFloat()
                    field.moveTo(firstX, firstY)
                    // Point 0 was the moveTo, so this starts at 1 and covers size / 2 points: 8
                    // values give points 1 to 3.
                    for (i in 1 until it.size / 2) {
                        field.lineTo(it[i * 2].toFloat(), it[i * 2 + 1].toFloat())
                    }
                    field.lineTo(firstX, firstY)
                }
            }
            return field
        }
    private val pathHistory = Stack<BrushPath>()

    val currentBrushRadius: Float
        get() = brushRadius

    val offsetValue: Int
        get() = brushOverlay.offset

    fun getOnUndoRedoCountChange() = undoRedoListener

    fun setOnUndoRedoCountChange(undoRedoListener: ((Int, Int) -> Unit)?) {
        this.undoRedoListener = undoRedoListener
    }

    /**
     * Refits the matrix before recomputing brush widths, since those widths depend on drawMatrix;
     * the mask layer is rebuilt only by setBaseBitmap or setMaskBitmap.
     */
    var srcBitmap: Bitmap? = null
        set(value) {
            field = value
            fitImageToView()
            setBrushRadius(brushRadius)
            invalidate()
        }

    // Moves the image by the given offset in four short steps
    private fun smoothScrollBy(x: Float, y: Float) {
        animationStep = 0
        // Cancelling a pending run stops an older scroll from adding its remaining quarters; each
        // run moves a quarter and reposts itself 3 ms later until the fourth, so a deltaX of 40
        // moves 10 px four times.
        scrollRunnable?.let(::removeCallbacks)
        scrollRunnable =
            object : Runnable {
                override fun run() {
                    animationStep++
                    drawMatrix.postTranslate(x / 4, y / 4)
                    if (animationStep < 4) {
                        postDelayed(this, 3)
                    }
                    postInvalidate()
                }
            }
        post(scrollRunnable)
    }

    /**
     * Per axis, an image larger than the view has any edge gap closed and a smaller one is
     * centred: a view 1000 wide with an image 600 wide at left 100 gives deltaX (1000 - 600) / 2 -
     * 100 = 100. Off the fitted scale, a pan gets no correction until it ends.
     */
    private fun keepImageInBounds(fling: Boolean) {
        var deltaX = 0f
        var deltaY = 0f
        val bounds = RectF(0f, 0f, imageRect.width(), imageRect.height())
        drawMatrix.mapRect(bounds)
        if (viewRect.width() < bounds.width()) {
            if (bounds.left > viewRect.left) {
                deltaX = viewRect.left - bounds.left
            }
            if (bounds.right < viewRect.right) {
                deltaX = viewRect.right - bounds.right
            }
        } else {
            deltaX = ((viewRect.width() - bounds.width()) / 2 - bounds.left)
        }

        if (viewRect.height() < bounds.height()) {
            if (bounds.top > viewRect.top) {
                deltaY = viewRect.top - bounds.top
            }
            if (bounds.bottom < viewRect.bottom) {
                deltaY = viewRect.bottom - bounds.bottom
            }
        } else {
            deltaY = (viewRect.height() - bounds.height()) / 2 - bounds.top
        }
        drawMatrix.getValues(matrixValues)
        // At the fitted scale the correction is applied at once, otherwise it is animated on request
        if (matrixValues[Matrix.MSCALE_X] > minScale - 0.01f &&
            matrixValues[Matrix.MSCALE_X] < minScale + 0.01f
        ) {
            drawMatrix.postTranslate(deltaX, deltaY)
            invalidate()
        } else if (fling) {
            smoothScrollBy(deltaX, deltaY)
        }
    }

    /**
     * Allocates a new alpha-only layer sized to srcBitmap and copies maskBitmap into it, dropping
     * strokes drawn into the previous layer; does nothing without a source. A 1000 px wide picture
     * rounds stroke corners by 20 px.
     */
    private fun updateMaskLayer() {
        srcBitmap?.let {
            resultMaskBitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ALPHA_8)
            maskCanvas = Canvas(resultMaskBitmap!!)
            maskBitmap?.let { mask ->
                maskCanvas?.drawBitmap(mask, 0f, 0f, maskPaint)
            }
            val smooth = CornerPathEffect(it.width / 50f)
            brushPaint.pathEffect = smooth
            pathPaint.pathEffect = smooth
            invalidate()
        }
    }

    /**
     * Maps the on-screen width back into image pixels through the inverse matrix, so a stroke
     * looks the same size at any zoom: at zoom 2, 40 px on screen becomes 20 image pixels.
     */
    private fun getScaledBrushRadius(): Float {
        val radius = scaledBrushRadius * brushRadius
        drawMatrix.invert(inverseMatrix)
        return inverseMatrix.mapRadius(radius)
    }

    // Restores the mask of the last flood erase (or the base mask) and redraws the brush paths after it
    private fun replayPathHistory() {
        // A FloodErase holds the whole mask, so earlier steps need no replay; the loop starts at
        // that snapshot, whose own branch draws nothing since it was just loaded, or at 0.
        val lastFloodErase = undoStack.indexOfLast { it is ModifyData.FloodErase }
        val floodErase =
            if (lastFloodErase >= 0) undoStack[lastFloodErase] as ModifyData.FloodErase else null
        setMaskBitmap(floodErase?.bitmap ?: this.baseBitmap)
        maskCanvas?.let {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            for (i in lastFloodErase.coerceAtLeast(0) until undoStack.size) {
                val data: ModifyData = undoStack[i]
                when (data) {
                    is ModifyData.PathEntry -> {
                        val brushPath = data.path
                        pathPaint.strokeWidth = brushPath.strokeWidth
                        pathPaint.xfermode =
                            when (brushPath.brushType) {
                                BrushType.PAINT, BrushType.AUTO -> null
                                BrushType.CLEAR, BrushType.OFFSET -> clearXfermode
                            }
                        it.drawPath(brushPath.path, pathPaint)
                    }

                    is ModifyData.FloodErase -> {
                    }
                }
            }
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        invalidate()
    }

    /**
     * Takes the smaller ratio so the whole image fits, then centres it: a 2000x1000 image in a
     * 1080x1920 view gets scale 0.54, transY (1920 - 540) / 2 = 690 and baseBrushRadius 1000 / 5 *
     * 0.54 = 108.
     */
    private fun fitImageToView() {
        srcBitmap?.let {
            imageRect.set(0f, 0f, it.width.toFloat(), it.height.toFloat())
            val scale =
                min(viewRect.width() / imageRect.width(), viewRect.height() / imageRect.height())
            minScale = scale
            maxScale = scale * 5
            baseBrushRadius = min(it.width, it.height) / 5f * scale
            val transX = (viewRect.width() - imageRect.width() * scale) / 2f
            val transY = (viewRect.height() - imageRect.height() * scale) / 2f
            drawMatrix.setScale(scale, scale)
            drawMatrix.postTranslate(transX, transY)
            savedMatrix.set(drawMatrix)
            drawMatrix.mapRect(mappedRect, imageRect)
            invalidate()
        }
    }

    /**
     * Moves the newest redo step back onto the undo stack and rebuilds the whole mask by replay,
     * as undo does in the other direction.
     */
    fun redo() {
        if (redoStack.isEmpty()) return
        val redoData = runCatching { redoStack.removeAt(redoStack.size - 1) }.getOrNull()
        redoData?.let { undoStack.add(it) }
        replayPathHistory()
        undoRedoListener?.invoke(undoStack.size, redoStack.size)
    }

    fun resetToBaseBitmap() {
        setBaseBitmap(baseBitmap)
    }

    fun undo() {
        if (undoStack.isEmpty()) return
        val undoData = runCatching { undoStack.removeAt(undoStack.size - 1) }.getOrNull()
        undoData?.let { redoStack.add(it) }
        replayPathHistory()
        undoRedoListener?.invoke(undoStack.size, redoStack.size)
    }

    override fun onPan(x: Float, y: Float) {
        drawMatrix.postTranslate(x, y)
        keepImageInBounds(false)
        postInvalidate()
    }

    /**
     * Only in AUTO mode with a source: backs up the current cut-out, runs the auto masker at the
     * touch point and takes its result as the mask; nothing is recorded until onAutoApply.
     */
    override fun onAutoStart(x: Float, y: Float) {
        if (brushType == BrushType.AUTO && srcBitmap != null) {
            resultBitmap?.let {
                autoBackupBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
                AutoMasker().applyAuto(it, x, y) { newMaskBitmap ->
                    setMaskBitmap(newMaskBitmap)
                }
            }
        }
    }

    override fun onAutoMove(x: Float, y: Float) {
        if (brushType == BrushType.AUTO && autoBackupBitmap != null) {
            AutoMasker().applyAuto(autoBackupBitmap!!, x, y) { newMaskBitmap ->
                setMaskBitmap(newMaskBitmap)
            }
        }
    }

    override fun onPanEnd() {
        keepImageInBounds(true)
    }

    /**
     * Records the current mask as a FloodErase snapshot for replay to restart from; strokes draw
     * into resultMaskBitmap, not into this bitmap.
     */
    override fun onAutoApply() {
        if (brushType == BrushType.AUTO) {
            maskBitmap?.let {
                undoStack.add(ModifyData.FloodErase(it))
                historyChanged = true
                redoStack.clear()
                undoRedoListener?.invoke(undoStack.size, redoStack.size)
            }
        }
    }

    /**
     * The width comes from the zoom when the stroke ends and is stored with the path, so replay
     * draws it at that width whatever the zoom is then.
     */
    override fun onPathDrawn(path: SerializablePath) {
        if (brushType != BrushType.AUTO) {
            val strokeWidth = getScaledBrushRadius()
            pathPaint.strokeWidth = strokeWidth
            pathPaint.xfermode =
                when (brushType) {
                    BrushType.PAINT -> null
                    BrushType.CLEAR, BrushType.OFFSET, BrushType.AUTO -> clearXfermode
                }
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            maskCanvas?.drawPath(path, pathPaint)
            setLayerType(LAYER_TYPE_HARDWARE, null)
            val brushPath = BrushPath(path, strokeWidth, brushType)
            undoStack.add(ModifyData.PathEntry(brushPath))
            pathHistory.add(brushPath)
            historyChanged = true
            redoStack.clear()
            undoRedoListener?.invoke(undoStack.size, redoStack.size)
        }
        postInvalidate()
    }

    // Keeps only the source pixels covered by the mask
    val resultBitmap: Bitmap? get() {
        val src = srcBitmap
        val mask = resultMaskBitmap
        if (src == null || mask == null) return null
        val width = src.width
        val height = src.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val srcPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader =
                    BitmapShader(
                        src,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                    )
            }
        val maskPaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader =
                    BitmapShader(
                        mask,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                    )
            }
        // The source fills a layer, then the mask drawn with DST_IN keeps each source pixel scaled
        // by the mask's alpha; a new bitmap is made at each read.
        canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), srcPaint)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        canvas.restore()
        return result
    }

    val resultMask: Bitmap? get() = resultMaskBitmap?.copy(Bitmap.Config.ARGB_8888, true)

    /**
     * With undoPaths, undoes the steps made since sessionStart; otherwise keeps them, drops all
     * history when clearStacks is set, and moves the session start to the current stack size.
     */
    fun resetHistory(
        undoPaths: Boolean,
        clearStacks: Boolean = false
    ) {
        historyChanged = false
        if (undoPaths) {
            // The range is evaluated once, so undoing inside the loop does not shorten it. Each
            // pass undoes one step made since the last reset, strokes and auto masks alike.
            for (i in sessionStart until undoStack.size) {
                undo()
            }
            pathHistory.clear()
        } else {
            pathHistory.clear()
            if (clearStacks) {
                undoStack.clear()
                redoStack.clear()
                undoRedoListener?.invoke(undoStack.size, redoStack.size)
            }
            sessionStart = undoStack.size
        }
    }

    /**
     * The source is drawn under the matrix, then a separate layer holds the mask and brush, which
     * the SRC_IN overlay tints; the layer keeps that tint off the source until restore blends it
     * on top.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawPaint(PaintFactory.background())
        canvas.concat(drawMatrix)
        canvas.clipRect(imageRect)
        srcBitmap.ifNotNull { canvas.drawBitmap(it, 0f, 0f, maskPaint) }
        canvas.saveLayer(imageRect, null, Canvas.ALL_SAVE_FLAG)
        resultMaskBitmap.ifNotNull { canvas.drawBitmap(it, 0f, 0f, maskPaint) }
        brushOverlay.drawBrush(canvas, brushPaint, brushType == BrushType.AUTO)
        canvas.drawPaint(overlayPaint)
        brushOverlay.drawOffset(
            canvas,
            brushType == BrushType.AUTO,
            brushType == BrushType.OFFSET
        )
        canvas.restore()
    }

    override fun onScale(detector: ScaleGestureDetector) {
        // Each event's factor is clamped to 0.1 to 5; the total scale is read as the length of the
        // matrix's first column and scaled back into range around the focus, so with minScale 0.5
        // a scale of 0.4 gets a further 1.25.
        lastScaleFactor =
            max(0.1f, min(detector.scaleFactor, 5.0f)).apply {
                drawMatrix.postScale(this, this, detector.focusX, detector.focusY)
            }
        drawMatrix.getValues(matrixValues)
        val scale =
            sqrt(
                matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] +
                    matrixValues[Matrix.MSKEW_Y].toDouble() * matrixValues[Matrix.MSKEW_Y]
            ).toFloat()
        // Keep the total scale between minScale and maxScale
        if (scale < minScale) {
            drawMatrix.postScale(
                minScale / scale,
                minScale / scale,
                detector.focusX,
                detector.focusY
            )
        } else if (scale > maxScale) {
            drawMatrix.postScale(
                maxScale / scale,
                maxScale / scale,
                detector.focusX,
                detector.focusY
            )
        }
        // The inverse matrix changed, so brush widths in image pixels are recomputed.
        val strokeWidth = getScaledBrushRadius()
        brushPaint.strokeWidth = strokeWidth
        pathPaint.strokeWidth = strokeWidth
        invalidate()
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewRect.apply {
            left = 0f
            top = 0f
            right = w.toFloat()
            bottom = h.toFloat()
        }
        fitImageToView()
        setBrushSize(brushSizeMax / brushSizeBase)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        brushOverlay.onTouch(ev, drawMatrix, brushType)
        return true
    }

    /**
     * srcBitmap stays; with maskCanvas null, strokes draw nowhere until a new base or mask is set.
     */
    fun releaseBitmaps() {
        baseBitmap = null
        maskBitmap = null
        resultMaskBitmap = null
        maskCanvas = null
    }

    fun setBrushRadius(radius: Float) {
        brushRadius = radius
        getScaledBrushRadius().let {
            // The overlay gets half the stroke width, since a stroke width is a diameter.
            brushOverlay.setRadius(it / 2)
            brushPaint.strokeWidth = it
            pathPaint.strokeWidth = it
        }
        invalidate()
    }

    fun setBrushSize(size: Float) {
        brushSizeFactor = size
        // Floor of 10: a baseBrushRadius of 108 with a size of 0.05 gives 5.4, raised to 10.
        scaledBrushRadius = max(10f, baseBrushRadius * size)
        getScaledBrushRadius().let {
            brushPaint.strokeWidth = it
            pathPaint.strokeWidth = it
        }
    }

    fun setBrushType(brushType: BrushType) {
        this.brushType = brushType
        when (brushType) {
            BrushType.PAINT -> brushPaint.xfermode = null
            BrushType.CLEAR, BrushType.OFFSET -> brushPaint.xfermode = clearXfermode
            BrushType.AUTO -> brushPaint.xfermode = null
        }
        invalidate()
    }

    fun setMaskBitmap(bitmap: Bitmap?) {
        maskBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        updateMaskLayer()
        invalidate()
    }

    fun setOffsetValue(progress: Int) {
        brushOverlay.setOffset(progress)
    }

    fun setBaseBitmap(bitmap: Bitmap?) {
        maskBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        baseBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        updateMaskLayer()
        invalidate()
    }

    /** Starts a fresh edit of the given picture's mask (its alpha): no undo or redo steps yet. */
    fun setBitmap(bitmap: Bitmap?) {
        setBaseBitmap(bitmap)
        resetHistory(false, clearStacks = true)
    }

    /** Starts afresh from the source picture's own mask. */
    fun reset() {
        setBitmap(srcBitmap)
    }

    /** Ending a session (`drawing` false) with `clearHistory` drops its undo and redo steps. */
    fun setDrawing(drawing: Boolean, clearHistory: Boolean) {
        if (!drawing && clearHistory) resetHistory(false, clearStacks = true)
    }

    /**
     * Index into undoStack where the current tool session began; applyChanges and resetHistory
     * undo down to it.
     */
    private var sessionStart = 0

    /** Starts the mask editor on this mask (its alpha), with no undo or redo steps. */
    fun loadMask(mask: Bitmap?) {
        setBitmap(mask)
        sessionStart = 0
    }

    /** Ends a tool's session: keeps its edits, or with isCancel undoes the edits made in it. */
    fun applyChanges(isCancel: Boolean) {
        // Undoing down to sessionStart puts those steps on the redo stack, where resetState can
        // clear them.
        if (isCancel) while (undoStack.size > sessionStart) undo()
        resetHistory(false)
        sessionStart = undoStack.size
    }

    /** After a cancelled session: its undone edits cannot be redone. */
    fun resetState() {
        redoStack.clear()
        undoRedoListener?.invoke(undoStack.size, redoStack.size)
    }
}
