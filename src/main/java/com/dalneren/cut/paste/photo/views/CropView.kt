/*
 * Shows a photo under an alpha mask and lets touches paint, erase or outline regions of it, then
 * move, resize and rotate the latest outline. Mask pixels match image pixels. imageMatrix maps the
 * bitmap into the view, and its inverse sits on maskCanvas, so strokes given in view pixels land
 * on the right mask pixels and every zoom or pan must refresh both. onTouchEvent feeds the pinch
 * and pan detectors first, then an editable shape's handles, then the brushMode handler. Finished
 * outlines become a local path plus shapeTransform, which redrawShape paints over a mask snapshot;
 * savedBitmap cuts the source down to the mask.
 */
package com.dalneren.cut.paste.photo.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import com.dalneren.cut.paste.photo.draw.SerializablePath
import model.BrushMode
import com.elvalia.opencvlib.OpenCVLib
import com.dalneren.cut.paste.photo.R
import util.SnackbarUtils
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * JvmOverloads generates the context, context plus attrs, and full constructors that Android uses
 * to build views from code or inflate them from XML.
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Angle in radians, from atan2 around rotationPivot, of the finger when a rotate drag began;
     * each move rotates by the difference from it.
     */
    private var startAngle = 0.0
    /**
     * Current tool, set by setMode; while it is null the when in onTouchEvent takes its empty
     * branch and touches only reach the detectors.
     */
    private var brushMode: BrushMode? = null
    private var drawingStroke = false
    /**
     * Decides how a new shape combines with the mask: setMaskKind maps 3 to CLEAR on
     * shapeMaskPaint and every other value to SRC, and saveSnapshot skips copying the old mask for
     * 1.
     */
    private var maskKind = 0

    private var cursorSize = 0
    private var brushSize = 0
    private var eraserSize = 0

    private var showCursor = false

    /**
     * Current zoom of imageMatrix, equal to fitScale after layout and kept within fitScale to
     * maxScale times fitScale by ScaleListener.
     */
    private var zoomScale = 0f

    private var viewWidth = 0f

    private var viewHeight = 0f

    /**
     * Set by whichever of onSizeChanged and setImageBitmap runs first, so layoutImage runs only
     * once both the view size and a bitmap are known.
     */
    private var sizeReady = false

    /**
     * Raised when a second finger lands during a mode gesture; the handlers then skip moves and
     * ups, and the next ACTION_UP clears it, so a pinch or pan never commits a half-drawn shape.
     */
    private var ignoreEvents = false
    /**
     * Lasso state entered by a second finger on a long enough path: a tap on handleIcon in
     * previewRect then closes the lasso, and a drag elsewhere starts a replacement path.
     */
    private var inCloseMode = false
    /**
     * When set, onDraw shows the dashed lasso and a cursor circle at touchPoint.
     */
    private var cursorVisible = false
    /**
     * Time of the last touch-down made in close mode; a second finger arriving less than 50 ms
     * after it hides the cursor instead of entering close mode.
     */
    private var lastTouchTime: Long = 0
    /**
     * True while a rectangle or ellipse is being dragged, so onDraw outlines selectionRect.
     */
    private var rectActive = false

    /**
     * Canvas on overlayBitmap, given the same view-to-image matrix as maskCanvas whenever the
     * layout changes.
     */
    private var overlayCanvas: Canvas? = null

    /**
     * Called when the mask changes for good: a committed shape, the end of a handle drag, a brush
     * stroke or a segmented bitmap. It is not called on each drag step.
     */
    private var shapeReadyListener: (() -> Unit)? = null

    /**
     * True while a committed shape can still be edited through its handles; the mask already holds
     * the shape either way.
     */
    private var hasShape = false
    private var circleActive = false
    private var shapeType: ShapeType? = null

    private var imageWidth = 0

    /**
     * Copy of the mask taken when a shape gesture starts. redrawShape paints it under the shape on
     * every edit, so moving the shape never smears earlier mask content.
     */
    private var snapshot: Bitmap? = null

    private var imageHeight = 0

    /**
     * Outline in the shape's own frame, shifted so its bounds start at the origin and match
     * shapeBounds; shapeTransform places it in the image.
     */
    private var shapePath: Path? = null

    /**
     * ALPHA_8 mask the size of the source: its alpha marks the pixels savedBitmap keeps and onDraw
     * tints. It starts fully transparent.
     */
    private var maskBitmap: Bitmap? = null

    private var sourceBitmap: Bitmap? = null

    private var overlayBitmap: Bitmap? = null

    /**
     * Written by backupImage and read by buildBorderPath.
     */
    private var backupBitmap: Bitmap? = null

    /**
     * View coordinates of where the current lasso starts; onDraw draws the cursor circle there.
     */
    private val touchPoint = FloatArray(2)

    private val anchorPoint = FloatArray(2)

    /**
     * Maps image pixels to view pixels: a scale and translation from layoutImage, then pinch zoom
     * and two-finger pan. It is never rotated or skewed.
     */
    private val imageMatrix: Matrix

    /**
     * Inverse of imageMatrix, recomputed after each change and installed on maskCanvas and
     * overlayCanvas, so drawing in view coordinates lands on image pixels.
     */
    private val inverseMatrix: Matrix

    private val bitmapPaint: Paint

    private val clearPaint: Paint

    /**
     * Stroke paint for brush and eraser; its width comes from setBrushSize or setEraserSize, and
     * its xfermode is chosen at the start of each stroke.
     */
    private val brushPaint: Paint

    /**
     * Path being traced, in view coordinates; it is a var because the lasso code swaps in a copy
     * of freePath.
     */
    private var strokePath = Path()

    /**
     * Alternative lasso traced in close mode, in view coordinates; it replaces strokePath once its
     * measured length passes 100.
     */
    private val freePath = Path()

    private val debugPaint: Paint

    /**
     * Closed contour outlines built by buildBorderPath from backupBitmap.
     */
    val borderPath: SerializablePath

    /**
     * Scratch array for Matrix.getValues, shared by zoom and pan.
     */
    private val matrixValues: FloatArray

    /**
     * Current image translation in view pixels, updated by layout and pan.
     */
    private val offset: PointF

    /**
     * View coordinates of the latest close-mode touch-down, which become touchPoint if the drag
     * from it grows long enough.
     */
    private val lastStartPoint = FloatArray(2)

    private val scaleDetector: ScaleGestureDetector

    /**
     * On and off dash lengths for outlinePaint.
     */
    private val dashIntervals = floatArrayOf(5f, 5f, 5f, 5f)

    private val handleStrokePaint: Paint

    /**
     * Shape size in its own frame, with left and top always at 0. Resizing changes shapeTransform,
     * not this rect.
     */
    private val shapeBounds = RectF()
    /**
     * Maps the shape's own frame to image pixels. It starts as a translation to where the shape
     * was drawn, then collects moves, rotations and scales.
     */
    private val shapeTransform = Matrix()
    /**
     * Last touch of a body drag, in image pixels; each move adds only the step since then.
     */
    private val dragStart = FloatArray(2)
    private val dragCurrent = FloatArray(2)
    /**
     * shapeTransform and its inverse at the start of a handle drag. Rotation and resizing rebuild
     * from these on every move, so rounding errors do not pile up.
     */
    private val startMatrix = Matrix()
    private val startInverse = Matrix()
    /**
     * Corners in the shape's own frame during a resize: anchorA stays fixed and anchorB is the one
     * being dragged.
     */
    private val anchorA = PointF()
    private val anchorB = PointF()
    /**
     * Distance between the two anchors when a resize began, at least 1; the circle scale divides
     * by it.
     */
    private var initialDiagonal = 1f
    /**
     * Centre of shapeBounds mapped through startMatrix, in image pixels: the point a rotation
     * turns around.
     */
    private val rotationCenter = FloatArray(2)
    /**
     * Corner x, y pairs in view pixels, ordered top-left, top-right, bottom-right, bottom-left of
     * the shape's frame, filled by computeHandles.
     */
    private val cornerPoints = FloatArray(8)
    private val selectionPath = Path()
    /**
     * Mean of the four corners in view pixels; rotation angles are measured around it.
     */
    private val rotationPivot = PointF()
    private val rotateHandlePos = PointF()
    private val tmpInverse = Matrix()
    private val tmpPoint = FloatArray(2)

    /**
     * Handle or body grabbed by the current one-finger drag; NONE when no handle drag is running.
     */
    private var activeTarget = TouchTarget.NONE

    /**
     * Touch-down point of a circle drag, in view pixels.
     */
    private var startPoint = PointF()

    /**
     * Midpoint of the circle drag, used as the circle's centre in view pixels.
     */
    private var endPoint = PointF()

    /**
     * Half the circle drag's length in view pixels; see updateRadius.
     */
    private var circleRadius = 0f

    private var cursorRadius = 15f

    /**
     * Square of side previewSize centred on the last lasso point, in view pixels. handleIcon is
     * drawn at its corner, and a close-mode tap inside it closes the lasso.
     */
    private val previewRect = RectF()

    /**
     * Matches the 100 by 100 pixel size handleIcon is scaled to, so the icon fills previewRect.
     */
    private var previewSize = 100

    private val cursorPaint: Paint

    /**
     * Zoom limit as a multiple of fitScale, and also the largest factor a single pinch step may
     * apply.
     */
    private val maxScale = 4f

    /**
     * Pixels of the image that panning keeps inside each view edge.
     */
    private val margin = 100f

    /**
     * Rectangle or ellipse drag in view pixels. left and bottom hold the touch-down point while
     * top and right follow the finger, so the rect can be unordered until ACTION_UP sorts it.
     */
    private val selectionRect = RectF(0f, 0f, 0f, 0f)

    /**
     * Fills shapes into the mask, using the xfermode chosen by setMaskKind.
     */
    private val shapeMaskPaint: Paint
    private val outlinePaint: Paint
    private val selectionPaint: Paint
    private val handleFillPaint: Paint
    private val handleShadowPaint: Paint
    private val handleRingPaint: Paint
    /**
     * The sizes below are pixels converted from dp; the hit radii are larger than the drawn
     * handles so the handles are easy to grab.
     */
    private val handleRadius: Float
    private val hitRadius: Float
    private val rotateIconSize: Float
    private val rotateHitRadius: Float
    private val rotateOffset: Float
    /**
     * Identity matrix, since nothing changes it; redrawShape installs it while drawing in image
     * pixels.
     */
    private val canvasMatrix = Matrix()
    private val handleIcon: Bitmap

    init {
        cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cursorPaint.color = Color.WHITE
        cursorPaint.style = Paint.Style.FILL
        // SRC makes the cursor fill replace whatever lies beneath it instead of blending.
        cursorPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        imageMatrix = Matrix()
        inverseMatrix = Matrix()
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        brushPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        brushPaint.color = Color.WHITE
        brushPaint.style = Paint.Style.STROKE
        brushPaint.strokeJoin = Paint.Join.ROUND
        brushPaint.strokeCap = Paint.Cap.ROUND
        debugPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        debugPaint.strokeWidth = 10f
        debugPaint.color = Color.BLUE
        debugPaint.style = Paint.Style.STROKE
        debugPaint.strokeJoin = Paint.Join.ROUND
        debugPaint.strokeCap = Paint.Cap.ROUND
        borderPath = SerializablePath()
        this.matrixValues = FloatArray(9)
        this.offset = PointF(0f, 0f)
        // ScaleListener is an inner class that changes imageMatrix, so it is created after
        // imageMatrix has been assigned.
        scaleDetector = ScaleGestureDetector(context, ScaleListener())

        val accent = ContextCompat.getColor(context, R.color.accent_cyan)

        shapeMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        handleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.accent_cyan)
            style = Paint.Style.STROKE
            strokeWidth = 5f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.accent_cyan)
            style = Paint.Style.STROKE
            strokeWidth = 7f
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            pathEffect = DashPathEffect(dashIntervals, 0f)
        }

        selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = accent
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(2.2f).toFloat()
            pathEffect = null
        }

        handleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = "#1E1337".toColorInt()
        }

        handleShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = "#40003429".toColorInt()
        }

        handleRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = accent
            strokeWidth = dpToPx(1.2f).toFloat()
        }

        handleRadius = dpToPx(7.5f).toFloat()
        hitRadius = dpToPx(20f).toFloat()
        rotateIconSize = dpToPx(24f).toFloat()
        rotateHitRadius = dpToPx(40f).toFloat()
        rotateOffset = dpToPx(30f).toFloat()

        // Decoded once and scaled to 100 by 100 pixels, the size of previewRect.
        handleIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().resources,
            R.drawable.handle), 100, 100, true)
    }

    /**
     * Example: at density 3, 7.5 dp gives 22.5 pixels.
     */
    private fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    /**
     * Fills cornerPoints, rotationPivot and rotateHandlePos in view pixels from shapeBounds. With
     * empty bounds it returns early and leaves the previous values.
     */
    private fun computeHandles() {
        val width = shapeBounds.width()
        val height = shapeBounds.height()
        if (width <= 0f || height <= 0f) return

        cornerPoints[0] = 0f
        cornerPoints[1] = 0f
        cornerPoints[2] = width
        cornerPoints[3] = 0f
        cornerPoints[4] = width
        cornerPoints[5] = height
        cornerPoints[6] = 0f
        cornerPoints[7] = height

        // Shape frame to image first, then image to view; the matrices are applied one after the
        // other in that order.
        shapeTransform.mapPoints(cornerPoints)
        imageMatrix.mapPoints(cornerPoints)

        val centerX =
            (cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4f
        val centerY =
            (cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4f
        rotationPivot.set(centerX, centerY)

        // The rotate handle sits past the middle of the right edge, pushed rotateOffset pixels
        // further from the centre. Example: an unrotated 200 by 100 box at the view origin has
        // centre (100, 50) and right-edge middle (200, 50), giving direction (1, 0), so the handle
        // goes to (200 + rotateOffset, 50).
        val midOriginX = (cornerPoints[2] + cornerPoints[4]) / 2f
        val midOriginY = (cornerPoints[3] + cornerPoints[5]) / 2f
        var dirX = midOriginX - rotationPivot.x
        var dirY = midOriginY - rotationPivot.y
        val dirLen = hypot(dirX, dirY)
        // A degenerate box gives no usable direction, so the handle defaults to pointing right and
        // the divide by zero is avoided.
        if (dirLen < 1e-4f) {
            dirX = 1f
            dirY = 0f
        } else {
            dirX /= dirLen
            dirY /= dirLen
        }
        rotateHandlePos.set(
            midOriginX + dirX * rotateOffset,
            midOriginY + dirY * rotateOffset
        )
    }

    /**
     * Drops only the editable state; the shape stays painted in the mask.
     */
    fun clearSelection() {
        if (!hasShape) return
        resetShape()
        invalidate()
    }

    /**
     * Clears the border and both traced paths before showing the new bitmap; setImageBitmap also
     * builds a fresh, empty mask.
     */
    fun loadBitmap(
        bitmap: Bitmap,
    ) {
        borderPath.reset()
        strokePath.reset()
        freePath.reset()

        resetShape()
        setImageBitmap(bitmap)

    }

    /**
     * Stores a bitmap made from the current mask for buildBorderPath. It does nothing while there
     * is no mask or the mask was recycled.
     */
    fun backupImage() {
        maskBitmap?.takeIf { !it.isRecycled }?.let {
            backupBitmap = Bitmap.createBitmap(it)

        }

    }

    /**
     * What a one-finger touch on an editable shape grabbed; hitTest chooses it and onTargetTouch
     * drives the drag by it.
     */
    private enum class TouchTarget {
        NONE,
        MOVE,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        ROTATE
    }

    /**
     * Fills the ALPHA_8 mask with opaque colour, so every pixel counts as kept, after dropping any
     * editable shape. drawColor fills the whole clip whatever the canvas matrix is.
     */
    fun clearCanvas() {
        resetShape()
        maskCanvas?.drawColor(Color.WHITE)
        invalidate()

    }

    /**
     * Only the shape and lasso modes change anything, and the flag resets compare against the
     * current brushMode, not the mode argument. Example: kind 3 makes later shapes punch holes in
     * the mask with CLEAR, while kinds 1 and 2 paint them with SRC.
     */
    fun setMaskKind(kind: Int, mode: BrushMode) {
        if (mode == BrushMode.RECTANGLE || mode == BrushMode.CIRCLE || mode == BrushMode.ELLIPSE
            || mode == BrushMode.FREEHAND
        ) {
            maskKind = kind
            val current = brushMode
            if (current != BrushMode.FREEHAND) {
                cursorVisible = false
                inCloseMode = false
            }
            if (current != BrushMode.RECTANGLE && current != BrushMode.ELLIPSE) {
                rectActive = false
            }
            if (current != BrushMode.CIRCLE) {
                circleActive = false
            }
            shapeMaskPaint.xfermode = if (kind == 1 || kind == 2) {
                PorterDuffXfermode(PorterDuff.Mode.SRC)
            } else if (kind == 3) {
                PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            } else {
                PorterDuffXfermode(PorterDuff.Mode.SRC)
            }
        }
        invalidate()
    }

    private enum class ShapeType {
        RECTANGLE,
        ELLIPSE,
        CIRCLE,
        FREEHAND
    }

    /**
     * Builds a new bitmap of the image size. The mask is drawn first, then SRC_IN keeps source
     * pixels only where the mask has alpha. Returns null if the source or the mask is missing or
     * recycled.
     */
    val savedBitmap: Bitmap?
        get() {
            val src = sourceBitmap ?: return null
            if (src.isRecycled) return null
            val mask = maskBitmap ?: return null
            if (mask.isRecycled) return null
            val result = createBitmap(imageWidth, imageHeight)
            val canvas = Canvas(result)
            canvas.drawBitmap(mask, 0f, 0f, bitmapPaint)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(src, 0f, 0f, paint)
            return result
        }

    /**
     * Fits the whole bitmap centred in the view. Example: a 2000 by 1500 image in a 1080 by 1920
     * view gives scales 0.54 and 1.28, so fitScale is 0.54, offsetX is 0 and offsetY is (1920 -
     * 810) / 2 = 555.
     */
    private fun layoutImage() {
        imageMatrix.reset()
        inverseMatrix.reset()

        SnackbarUtils.withBitmap(sourceBitmap) {
            val scaleY = viewHeight / imageHeight
            val scaleX = viewWidth / imageWidth
            zoomScale = min(scaleX, scaleY)
            fitScale = zoomScale
            offsetX = (viewWidth - it.width * fitScale) / 2f
            offsetY = (viewHeight - it.height * fitScale) / 2f
            offset.x = offsetX
            offset.y = offsetY
            // preScale then postTranslate gives view = image times scale plus offset.
            imageMatrix.preScale(fitScale, fitScale)
            imageMatrix.postTranslate(offsetX, offsetY)
            imageMatrix.invert(inverseMatrix)
            // Both canvases must receive the new inverse, or strokes would land at the old
            // positions.
            maskCanvas?.matrix = inverseMatrix
            overlayCanvas?.matrix = inverseMatrix
        }

    }

    /**
     * Draws the photo, a tinted layer for the mask, the view-pixel feedback for whichever gesture
     * is running and finally the selection frame. Nothing is drawn unless both source and mask
     * exist and are not recycled.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        sourceBitmap
            ?.takeIf { !it.isRecycled }
            ?.let { src ->
                maskBitmap?.takeIf { !it.isRecycled }?.let { mask ->
                    canvas.drawBitmap(src, imageMatrix, bitmapPaint)
                    // The layer isolates the tint: SRC_IN colours only where the mask has alpha,
                    // and restoring blends the result over the photo. saveLayer also saves the
                    // matrix, so the feedback below is drawn in view pixels again.
                    val saveCount = canvas.saveLayer(null, bitmapPaint)
                    canvas.matrix = imageMatrix
                    canvas.drawBitmap(mask, 0f, 0f, bitmapPaint)
                    canvas.drawColor(
                        ContextCompat.getColor(context, R.color.mask_overlay),
                        PorterDuff.Mode.SRC_IN
                    )
                    canvas.restoreToCount(saveCount)

                    // Lasso feedback: the dashed path and a filled, ringed circle at its start.
                    if (cursorVisible && !hasShape) {
                        canvas.drawPath(strokePath, outlinePaint)
                        canvas.drawCircle(
                            touchPoint[0],
                            touchPoint[1],
                            cursorRadius,
                            cursorPaint
                        )
                        canvas.drawCircle(
                            touchPoint[0],
                            touchPoint[1],
                            cursorRadius,
                            handleStrokePaint
                        )
                        // In close mode the handle icon marks where a tap will close the lasso.
                        if (inCloseMode) {
                            canvas.drawBitmap(
                                handleIcon,
                                previewRect.left,
                                previewRect.top,
                                bitmapPaint
                            )
                        }
                    }

                    if (rectActive && !hasShape) {
                        if (brushMode == BrushMode.RECTANGLE) {
                            canvas.drawRect(selectionRect, outlinePaint)
                        } else if (brushMode == BrushMode.ELLIPSE) {
                            canvas.drawOval(selectionRect, outlinePaint)
                        }
                    }

                    // endPoint is the midpoint of the drag, so the circle's diameter is the drag
                    // itself.
                    if (circleActive && !hasShape) {
                        canvas.drawCircle(
                            endPoint.x,
                            endPoint.y,
                            circleRadius,
                            outlinePaint
                        )
                    }

                    // The cursor size is scaled by the current zoom and drawn at the view centre.
                    if (showCursor) {
                        val transformedCursorSize =
                            imageMatrix.mapRadius(cursorSize.toFloat())
                        canvas.drawCircle(
                            viewWidth / 2f,
                            viewHeight / 2f,
                            transformedCursorSize / 2f,
                            cursorPaint
                        )
                    }

                    if (hasShape) {
                        drawSelection(canvas)
                    }
                }
            }

    }


    private fun drawCornerHandle(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, handleRadius, handleFillPaint)
        canvas.drawCircle(x, y, handleRadius, handleRingPaint)
    }

    /**
     * A shadow circle, then the rotate drawable centred on the point at rotateIconSize; the
     * drawable is fetched on every draw.
     */
    private fun drawRotateHandle(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, rotateIconSize, handleShadowPaint)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_rotate_handle)
        drawable?.let {
            val half = rotateIconSize / 2f
            it.setBounds(
                (x - half).toInt(),
                (y - half).toInt(),
                (x + half).toInt(),
                (y + half).toInt()
            )
            it.draw(canvas)
        }
    }

    /**
     * Recomputes the corners before drawing, because zoom, pan or shapeTransform may have changed
     * since the last frame.
     */
    private fun drawSelection(canvas: Canvas) {
        shapePath ?: return
        if (!hasShape) return
        if (shapeBounds.isEmpty) return
        computeHandles()
        selectionPath.reset()
        selectionPath.moveTo(cornerPoints[0], cornerPoints[1])
        selectionPath.lineTo(cornerPoints[2], cornerPoints[3])
        selectionPath.lineTo(cornerPoints[4], cornerPoints[5])
        selectionPath.lineTo(cornerPoints[6], cornerPoints[7])
        selectionPath.close()
        canvas.drawPath(selectionPath, selectionPaint)

        drawCornerHandle(canvas, cornerPoints[0], cornerPoints[1])
        drawCornerHandle(canvas, cornerPoints[2], cornerPoints[3])
        drawCornerHandle(canvas, cornerPoints[4], cornerPoints[5])
        drawCornerHandle(canvas, cornerPoints[6], cornerPoints[7])

        drawRotateHandle(canvas, rotateHandlePos.x, rotateHandlePos.y)
    }

    /**
     * Tests targets in priority order: the rotate handle, then each corner, then the body. For the
     * body the point is mapped from view to image to the shape frame and tested against
     * shapeBounds, which still works when the shape is rotated.
     */
    private fun hitTest(x: Float, y: Float): TouchTarget {
        computeHandles()

        if (distanceSquared(x, y, rotateHandlePos.x, rotateHandlePos.y) <= rotateHitRadius * rotateHitRadius) {
            return TouchTarget.ROTATE
        }

        val handleHitSq = hitRadius * hitRadius
        if (distanceSquared(x, y, cornerPoints[0], cornerPoints[1]) <= handleHitSq) return TouchTarget.TOP_LEFT
        if (distanceSquared(x, y, cornerPoints[2], cornerPoints[3]) <= handleHitSq) return TouchTarget.TOP_RIGHT
        if (distanceSquared(x, y, cornerPoints[4], cornerPoints[5]) <= handleHitSq) return TouchTarget.BOTTOM_RIGHT
        if (distanceSquared(x, y, cornerPoints[6], cornerPoints[7]) <= handleHitSq) return TouchTarget.BOTTOM_LEFT

        // A transform that cannot be inverted, such as one with zero scale, has no body that can
        // be hit.
        if (!shapeTransform.invert(tmpInverse)) return TouchTarget.NONE
        tmpPoint[0] = x
        tmpPoint[1] = y
        inverseMatrix.mapPoints(tmpPoint)
        tmpInverse.mapPoints(tmpPoint)
        return if (shapeBounds.contains(tmpPoint[0], tmpPoint[1])) TouchTarget.MOVE else TouchTarget.NONE
    }

    private fun distanceSquared(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return dx * dx + dy * dy
    }

    /**
     * Records the new size and refits the image once a bitmap has also been set; refitting resets
     * any zoom or pan.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w.toFloat()
        viewHeight = h.toFloat()

        if (sizeReady) {
            layoutImage()
        } else {
            sizeReady = true
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(
        event: MotionEvent
    ): Boolean {
        // Both detectors see every event first, so pinch and two-finger pan work in all modes.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        // Without a mask there is nothing to edit, but the event is still consumed.
        maskBitmap ?: run {
            invalidate()
            return true
        }

        // With one finger, the selection's handles and body take touches before the mode handler.
        // A miss falls through to it. A second finger's down goes there too, to end a handle drag.
        if (hasShape && (event.pointerCount == 1 || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN)) {
            if (onTargetTouch(event)) {
                invalidate()
                return true
            }
        }

        // A null brushMode or any other mode does nothing here.
        when (brushMode) {
            BrushMode.RECTANGLE, BrushMode.ELLIPSE -> onRectTouch(event)
            BrushMode.CIRCLE -> onCircleTouch(event)
            BrushMode.BRUSH, BrushMode.ERASER -> onBrushTouch(event)
            BrushMode.FREEHAND -> onFreehandTouch(event)
            else -> {}
        }

        invalidate()
        return true

    }

    /**
     * Adds 10, so size 0 still gives a 10 pixel stroke. The width is in view pixels: maskCanvas
     * scales strokes by inverseMatrix, so at zoom 0.5 a 10 pixel stroke covers 20 image pixels.
     */
    fun setBrushSize(size: Int) {
        val value = size + 10
        when (brushMode) {
            BrushMode.BRUSH -> brushSize = value
            BrushMode.ERASER -> eraserSize = value
            else -> {}
        }
        brushPaint.strokeWidth = value.toFloat()

    }

    /**
     * Same offset as setBrushSize, but it sets only the paint, not eraserSize.
     */
    fun setEraserSize(size: Int) {
        brushPaint.strokeWidth = (size + 10).toFloat()
    }

    /**
     * Replaces the source and builds a new, fully transparent ALPHA_8 mask and an overlay of the
     * same size, so any earlier selection is lost.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        resetShape()
        sourceBitmap = bitmap
        imageHeight = bitmap.height
        imageWidth = bitmap.width
        maskBitmap = createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8)
        overlayBitmap = createBitmap(imageWidth, imageHeight)
        maskCanvas = Canvas(maskBitmap!!)
        overlayCanvas = Canvas(overlayBitmap!!)
        // Installs the current inverse so strokes map into image pixels even before layout has
        // run.
        maskCanvas!!.matrix = inverseMatrix
        overlayCanvas!!.matrix = inverseMatrix
        // Layout happens here only if onSizeChanged already ran; otherwise the flag tells
        // onSizeChanged to do it.
        if (sizeReady) {
            layoutImage()
        } else {
            sizeReady = true
        }

        invalidate()
    }

    /**
     * Changing the mode drops any editable shape, and the flags turn off the feedback of tools
     * that are no longer active.
     */
    fun setMode(mode: BrushMode) {
        if (mode != brushMode) {
            resetShape()
        }
        brushMode = mode
        if (mode != BrushMode.FREEHAND) {
            cursorVisible = false
            inCloseMode = false
        }
        if (mode != BrushMode.RECTANGLE && mode != BrushMode.ELLIPSE) {
            rectActive = false
        }
        if (mode != BrushMode.CIRCLE) {
            circleActive = false
        }
        invalidate()
    }

    fun setOnShapeReadyListener(listener: () -> Unit) {
        shapeReadyListener = listener
    }

    @SuppressLint("UseKtx")
    fun setSegmentedBitmap(bitmap: Bitmap) {
        resetShape()
        maskBitmap ?: return
        if (!maskBitmap!!.isRecycled) {
            maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            maskCanvas?.drawBitmap(bitmap, imageMatrix, null)
            invalidate()
            shapeReadyListener?.invoke()
        }

    }

    // Keeps a copy of the current mask to draw the new shape over, unless maskKind is 1.
    private fun saveSnapshot() {
        if (hasShape) {
            resetShape()
        }
        recycleSnapshot()
        var copy: Bitmap? = null
        if (maskKind != 1) {
            maskBitmap?.let { copy = Bitmap.createBitmap(it) }
        }
        snapshot = copy
    }

    /**
     * Turns a closed lasso, already in image pixels, into an editable shape. Example: bounds (40,
     * 60) to (240, 160) give shapeBounds 0, 0, 200, 100 and a transform translating by (40, 60). A
     * path with no width or no height is dropped together with its snapshot.
     */
    private fun commitFreePath(source: Path) {
        val bounds = RectF()
        source.computeBounds(bounds, true)
        bounds.sort()
        if (bounds.width() <= 0f || bounds.height() <= 0f) {
            recycleSnapshot()
            return
        }
        val translated = Path(source)
        translated.offset(-bounds.left, -bounds.top)
        shapeBounds.set(0f, 0f, bounds.width(), bounds.height())
        this.shapePath = translated
        shapeType = ShapeType.FREEHAND
        hasShape = true
        shapeTransform.reset()
        shapeTransform.postTranslate(bounds.left, bounds.top)
        cursorVisible = false
        inCloseMode = false
        rectActive = false
        circleActive = false
        redrawShape(true)
    }

    /**
     * Does the same for rectangles, ellipses and circles given an image-pixel rect. A circle is
     * squared to its larger side around the same centre, so 100 by 60 centred at (200, 200)
     * becomes 100 by 100 from (150, 150). The size check runs after squaring, so a circle with one
     * zero side still passes.
     */
    private fun applyShape(rect: RectF, type: ShapeType) {
        val working = RectF(rect)
        working.sort()
        var width = working.width()
        var height = working.height()
        if (type == ShapeType.CIRCLE) {
            val side = max(width, height)
            val cx = working.centerX()
            val cy = working.centerY()
            working.left = cx - side / 2f
            working.right = cx + side / 2f
            working.top = cy - side / 2f
            working.bottom = cy + side / 2f
            width = side
            height = side
        }
        if (width <= 0f || height <= 0f) {
            recycleSnapshot()
            return
        }
        shapeBounds.set(0f, 0f, width, height)
        val path = Path()
        when (type) {
            ShapeType.RECTANGLE -> path.addRect(shapeBounds, Path.Direction.CW)
            ShapeType.ELLIPSE -> path.addOval(shapeBounds, Path.Direction.CW)
            ShapeType.CIRCLE -> path.addOval(shapeBounds, Path.Direction.CW)
            ShapeType.FREEHAND -> {}
        }
        shapePath = path
        shapeType = type
        hasShape = true
        shapeTransform.reset()
        shapeTransform.postTranslate(working.left, working.top)
        cursorVisible = false
        inCloseMode = false
        rectActive = false
        circleActive = false
        redrawShape(true)
    }

    /**
     * The radius is the distance from the midpoint endPoint to the corner built from the smaller
     * coordinates, which is half the drag length. Example: start (100, 100) and finger (160, 180)
     * give centre (130, 140), corner (100, 100) and radius hypot(30, 40) = 50.
     */
    private fun updateRadius(x: Float, y: Float) {
        val left = min(x, startPoint.x)
        val top = min(y, startPoint.y)
        circleRadius = hypot((endPoint.x - left).toDouble(), (endPoint.y - top).toDouble()).toFloat()
    }

    /**
     * Drops the editable state and its snapshot but leaves the mask as it was last painted.
     */
    private fun resetShape() {
        hasShape = false
        shapeType = null
        shapePath = null
        shapeBounds.setEmpty()
        shapeTransform.reset()
        activeTarget = TouchTarget.NONE
        recycleSnapshot()
    }

    private fun recycleSnapshot() {
        snapshot?.takeIf { !it.isRecycled }?.recycle()
        snapshot = null
    }

    /**
     * Repaints the mask from scratch: clear, then the snapshot, then the shape through
     * shapeTransform with shapeMaskPaint. It switches to the identity matrix because the snapshot
     * and the shape are in image pixels, then restores the view-to-image matrix for strokes.
     * notifyListener is false during drags, so the listener hears only finished edits.
     */
    private fun redrawShape(notifyListener: Boolean) {
        val canvasRef = maskCanvas ?: return
        maskBitmap ?: return
        if (maskBitmap!!.isRecycled) return
        val path = shapePath ?: return
        if (!hasShape) return

        val savedMatrix = Matrix()
        canvasRef.getMatrix(savedMatrix)
        canvasRef.matrix = canvasMatrix
        // Clearing first keeps a moved or resized shape from leaving trails.
        canvasRef.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (snapshot != null && !snapshot!!.isRecycled) {
            canvasRef.drawBitmap(snapshot!!, 0f, 0f, null)
        }
        canvasRef.save()
        canvasRef.concat(shapeTransform)
        canvasRef.drawPath(path, shapeMaskPaint)
        canvasRef.restore()
        canvasRef.matrix = savedMatrix
        if (notifyListener) {
            shapeReadyListener?.invoke()
        }
    }

    /**
     * Rectangle and ellipse drags in view pixels. Touch-down snapshots the mask and starts
     * selectionRect, and a second finger aborts the drag until the next up. On up the rect is
     * sorted, mapped to image pixels and committed if both sides exceed 5 image pixels.
     */
    private fun onRectTouch(
        event: MotionEvent
    ) {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (!ignoreEvents) {
                saveSnapshot()
                rectActive = true
                selectionRect.top = y
                selectionRect.right = x
                selectionRect.bottom = y
                selectionRect.left = x
                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                rectActive = false
                ignoreEvents = true
            }

            MotionEvent.ACTION_MOVE -> if (!ignoreEvents) {
                selectionRect.top = y
                selectionRect.right = x
            }

            MotionEvent.ACTION_UP -> if (!ignoreEvents) {
                rectActive = false
                selectionRect.top = y
                selectionRect.right = x
                if (selectionRect.top > selectionRect.bottom) {
                    val temp = selectionRect.top
                    selectionRect.top = selectionRect.bottom
                    selectionRect.bottom = temp
                }
                if (selectionRect.left > selectionRect.right) {
                    val temp = selectionRect.left
                    selectionRect.left = selectionRect.right
                    selectionRect.right = temp
                }
                val imageRect = RectF(selectionRect)
                inverseMatrix.mapRect(imageRect)
                // Example: at zoom 4 a 12 pixel drag covers only 3 image pixels and is dropped; at
                // zoom 0.5 it covers 24 and is kept.
                if (imageRect.width() > 5f && imageRect.height() > 5f) {
                    when (brushMode) {
                        BrushMode.RECTANGLE -> applyShape(imageRect, ShapeType.RECTANGLE)
                        BrushMode.ELLIPSE -> applyShape(imageRect, ShapeType.ELLIPSE)
                        else -> recycleSnapshot()
                    }
                } else {
                    recycleSnapshot()
                }
            } else {
                // This else pairs with the ACTION_UP check, so the up that ends an aborted gesture
                // only clears ignoreEvents.
                ignoreEvents = false
            }
        }
    }

    /**
     * Circle drags: the touch-down point and the finger are the two ends of a diameter, tracked in
     * view pixels. On up the centre is mapped to image pixels, and the circle is committed if its
     * radius exceeds 3 image pixels.
     */
    private fun onCircleTouch(
        event: MotionEvent
    ) {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (!ignoreEvents) {
                saveSnapshot()
                circleActive = true
                startPoint.x = x
                startPoint.y = y
                endPoint.x = x
                endPoint.y = y
                circleRadius = 0f
                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                circleActive = false
                ignoreEvents = true
            }

            MotionEvent.ACTION_MOVE -> if (!ignoreEvents) {
                endPoint.x = (startPoint.x + x) / 2f
                endPoint.y = (startPoint.y + y) / 2f
                updateRadius(x, y)
            }

            MotionEvent.ACTION_UP -> if (!ignoreEvents) {
                circleActive = false
                endPoint.x = (startPoint.x + x) / 2f
                endPoint.y = (startPoint.y + y) / 2f
                updateRadius(x, y)
                val centerImage = floatArrayOf(endPoint.x, endPoint.y)
                inverseMatrix.mapPoints(centerImage)
                // zoomScale holds the current zoom, so this converts the radius from view pixels to
                // image pixels. The floor avoids a divide by zero before layout.
                val radiusImage = circleRadius / max(0.0001f, zoomScale)
                if (radiusImage > 3f) {
                    val rect = RectF(
                        centerImage[0] - radiusImage,
                        centerImage[1] - radiusImage,
                        centerImage[0] + radiusImage,
                        centerImage[1] + radiusImage
                    )
                    applyShape(rect, ShapeType.CIRCLE)
                } else {
                    recycleSnapshot()
                }
            } else {
                ignoreEvents = false
            }
        }
    }

    /**
     * Paints or erases directly into the mask. Any editable shape is cleared first, so brushing
     * freezes it in place. The stroke is traced in view pixels and drawn once, on up or when a
     * second finger lands.
     */
    private fun onBrushTouch(
        event: MotionEvent
    ) {
        val x = event.x
        val y = event.y
        if (hasShape) {
            clearSelection()
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (!ignoreEvents) {
                strokePath.reset()
                strokePath.moveTo(x, y)
                drawingStroke = true
                overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                // BRUSH adds coverage with SRC_OVER; ERASER removes it with CLEAR.
                brushPaint.xfermode = if (brushMode == BrushMode.BRUSH) {
                    PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                } else {
                    PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // forceClosed counts the way back to the start, so a straight 60 pixel line
                // measures 120. A stroke over 100 is kept before the pinch takes over, and a
                // shorter one is dropped.
                val probe = PathMeasure(strokePath, true)
                pathMeasure = probe
                if (probe.length > 100f) {
                    maskCanvas?.let {
                        it.drawPath(strokePath, brushPaint)
                        shapeReadyListener?.invoke()
                    }
                }
                drawingStroke = false
                ignoreEvents = true
            }

            MotionEvent.ACTION_MOVE -> if (!ignoreEvents) {
                // The historical samples between frames keep fast strokes smooth instead of
                // jumping from one frame point to the next.
                for (i in 0..<event.historySize) {
                    strokePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                strokePath.lineTo(x, y)
            }

            MotionEvent.ACTION_UP -> if (!ignoreEvents) {
                for (i in 0..<event.historySize) {
                    strokePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                strokePath.lineTo(x, y)
                maskCanvas?.drawPath(strokePath, brushPaint)
                shapeReadyListener?.invoke()
                drawingStroke = false
            } else {
                ignoreEvents = false
                drawingStroke = false
            }
        }
    }

    /**
     * Lasso tool. A normal drag traces strokePath, and a one-finger up closes and commits it. A
     * second finger on a path longer than 100 enters close mode, where a tap inside previewRect
     * closes the lasso and a drag elsewhere traces freePath, which replaces strokePath once it is
     * long enough.
     */
    private fun onFreehandTouch(
        event: MotionEvent
    ) {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (!ignoreEvents) {
                if (!inCloseMode) {
                    saveSnapshot()
                    strokePath.reset()
                    strokePath.moveTo(x, y)
                    touchPoint[0] = x
                    touchPoint[1] = y
                    overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    cursorVisible = true
                } else {
                    // Tapping the handle icon joins the path to the tap point and leaves close
                    // mode, so the following up commits the lasso.
                    if (previewRect.contains(x, y)) {
                        strokePath.lineTo(x, y)
                        overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        inCloseMode = false
                    } else {
                        // Any other touch starts a new candidate path from here.
                        lastTouchTime = System.currentTimeMillis()
                        freePath.reset()
                        freePath.moveTo(x, y)
                        lastStartPoint[0] = x
                        lastStartPoint[1] = y
                    }
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                pathMeasure = PathMeasure(strokePath, true)
                // && binds tighter than ||: once in close mode it stays there; otherwise the path
                // must be long and the last close-mode touch-down at least 50 ms old.
                if (inCloseMode ||
                    System.currentTimeMillis() - lastTouchTime >= 50 && pathMeasure!!.length > 100f
                ) {
                    inCloseMode = true
                } else {
                    // A short path only hides the lasso feedback; the path itself stays until the
                    // next touch-down resets it.
                    cursorVisible = false
                }
                ignoreEvents = true
            }

            MotionEvent.ACTION_MOVE -> if (!ignoreEvents) {
                if (!inCloseMode) {
                    strokePath.lineTo(x, y)
                    anchorPoint[0] = x
                    anchorPoint[1] = y
                    // previewRect follows the finger as a previewSize square; previewSize / 2 is
                    // integer division and gives 50 for 100.
                    previewRect.top = y - previewSize / 2
                    previewRect.bottom = y + previewSize / 2
                    previewRect.right = x + previewSize / 2
                    previewRect.left = x - previewSize / 2
                } else {
                    freePath.lineTo(x, y)
                    pathMeasure = PathMeasure(freePath, true)
                    // Once the new path is long enough it takes over: the cursor moves to its
                    // start, close mode ends and later moves extend it as a normal lasso.
                    if (pathMeasure!!.length > 100f) {
                        strokePath = Path(freePath)
                        touchPoint[0] = lastStartPoint[0]
                        touchPoint[1] = lastStartPoint[1]
                        anchorPoint[0] = x
                        anchorPoint[1] = y
                        previewRect.top = y - previewSize / 2
                        previewRect.bottom = y + previewSize / 2
                        previewRect.right = x + previewSize / 2
                        previewRect.left = x - previewSize / 2
                        inCloseMode = false
                    }
                }
            }

            MotionEvent.ACTION_UP -> if (!ignoreEvents) {
                // A short drag in close mode stays in close mode; a long one is handled as in
                // ACTION_MOVE.
                if (inCloseMode) {
                    freePath.lineTo(x, y)
                    pathMeasure = PathMeasure(freePath, true)
                    if (pathMeasure!!.length > 100f) {
                        strokePath = Path(freePath)
                        touchPoint[0] = lastStartPoint[0]
                        touchPoint[1] = lastStartPoint[1]
                        anchorPoint[0] = x
                        anchorPoint[1] = y
                        previewRect.top = y - previewSize / 2
                        previewRect.bottom = y + previewSize / 2
                        previewRect.right = x + previewSize / 2
                        previewRect.left = x - previewSize / 2
                        inCloseMode = false
                    }
                } else {
                    strokePath.lineTo(x, y)
                    strokePath.close()
                    overlayCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    inCloseMode = false
                    cursorVisible = false
                    // The outline is mapped to image pixels and kept only if both sides exceed 5
                    // pixels.
                    val imagePath = Path(strokePath)
                    imagePath.transform(inverseMatrix)
                    val bounds = RectF()
                    imagePath.computeBounds(bounds, true)
                    if (bounds.width() > 5f && bounds.height() > 5f) {
                        commitFreePath(imagePath)
                    } else {
                        recycleSnapshot()
                    }
                }
            } else {
                ignoreEvents = false
            }
        }
    }

    /**
     * Handles one-finger drags on an editable shape and returns true when it consumed the event;
     * false passes the event on to the mode handler. ACTION_DOWN chooses activeTarget and records
     * the state that drag needs.
     */
    private fun onTargetTouch(event: MotionEvent): Boolean {
        if (!hasShape) return false
        if (shapePath == null || shapeBounds.isEmpty) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val target = hitTest(event.x, event.y)
                if (target == TouchTarget.NONE) return false
                activeTarget = target
                when (target) {
                    TouchTarget.MOVE -> {
                        dragStart[0] = event.x
                        dragStart[1] = event.y
                        // Stored in image pixels, so the move works at any zoom.
                        inverseMatrix.mapPoints(dragStart)
                    }

                    TouchTarget.ROTATE -> {
                        startMatrix.set(shapeTransform)
                        // This centre in image pixels is the same point as rotationPivot in view
                        // pixels, since the mean of the mapped corners is the mapped centre.
                        val centerOrig = floatArrayOf(shapeBounds.centerX(), shapeBounds.centerY())
                        startMatrix.mapPoints(centerOrig)
                        rotationCenter[0] = centerOrig[0]
                        rotationCenter[1] = centerOrig[1]
                        val dx = (event.x - rotationPivot.x).toDouble()
                        val dy = (event.y - rotationPivot.y).toDouble()
                        startAngle = atan2(dy, dx)
                    }

                    else -> {
                        startMatrix.set(shapeTransform)
                        startMatrix.invert(startInverse)
                        val width = shapeBounds.width()
                        val height = shapeBounds.height()
                        // anchorA is the opposite, fixed corner and anchorB the grabbed one, both
                        // in the shape's frame.
                        when (target) {
                            TouchTarget.TOP_LEFT -> {
                                anchorB.set(0f, 0f)
                                anchorA.set(width, height)
                            }

                            TouchTarget.TOP_RIGHT -> {
                                anchorB.set(width, 0f)
                                anchorA.set(0f, height)
                            }

                            TouchTarget.BOTTOM_RIGHT -> {
                                anchorB.set(width, height)
                                anchorA.set(0f, 0f)
                            }

                            TouchTarget.BOTTOM_LEFT -> {
                                anchorB.set(0f, height)
                                anchorA.set(width, 0f)
                            }

                            else -> {}
                        }
                        initialDiagonal = max(
                            1f,
                            hypot(
                                (anchorB.x - anchorA.x).toDouble(),
                                (anchorB.y - anchorA.y).toDouble()
                            ).toFloat()
                        )
                    }
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                when (activeTarget) {
                    TouchTarget.MOVE -> {
                        dragCurrent[0] = event.x
                        dragCurrent[1] = event.y
                        inverseMatrix.mapPoints(dragCurrent)
                        // postTranslate moves in image pixels after any rotation or scale, so the
                        // shape follows the finger in a straight line.
                        shapeTransform.postTranslate(
                            dragCurrent[0] - dragStart[0],
                            dragCurrent[1] - dragStart[1]
                        )
                        dragStart[0] = dragCurrent[0]
                        dragStart[1] = dragCurrent[1]
                        redrawShape(false)
                        return true
                    }

                    TouchTarget.ROTATE -> {
                        val dx = (event.x - rotationPivot.x).toDouble()
                        val dy = (event.y - rotationPivot.y).toDouble()
                        val radians = atan2(dy, dx)
                        // The matrix is rebuilt from startMatrix on every move and rotated by the
                        // total angle since touch-down, so the steps do not add up error.
                        val deltaDegrees = Math.toDegrees(radians - startAngle).toFloat()
                        val updated = Matrix(startMatrix)
                        updated.postRotate(deltaDegrees, rotationCenter[0], rotationCenter[1])
                        shapeTransform.set(updated)
                        redrawShape(false)
                        return true
                    }

                    TouchTarget.NONE -> return false
                    else -> {
                        // The finger is mapped from view to image to the shape's frame as it was
                        // at drag start, so scaling stays along the shape's own axes even when it
                        // is rotated.
                        tmpPoint[0] = event.x
                        tmpPoint[1] = event.y
                        inverseMatrix.mapPoints(tmpPoint)
                        startInverse.mapPoints(tmpPoint)
                        val deltaX = anchorB.x - anchorA.x
                        val deltaY = anchorB.y - anchorA.y
                        // Lower bounds keep each side at least 24 units long
                        var scaleX = 24f / max(1f, abs(deltaX))
                        var scaleY = 24f / max(1f, abs(deltaY))
                        if (shapeType == ShapeType.CIRCLE) {
                            val ratio = hypot(
                                (tmpPoint[0] - anchorA.x).toDouble(),
                                (tmpPoint[1] - anchorA.y).toDouble()
                            ).toFloat() / initialDiagonal
                            // Circles scale both axes by the finger's distance from anchorA over
                            // the starting diagonal. Example: a 100 square has a diagonal of
                            // 141.4, so a finger 212 from the anchor gives 1.5; the floor is 24 /
                            // 100 = 0.24.
                            if (!ratio.isInfinite() && !ratio.isNaN() && ratio >= scaleX) scaleX = ratio
                            scaleY = scaleX
                        } else {
                            // Each axis scales by the finger's distance from the anchor relative
                            // to the starting side. Example: width 200 dragged by BOTTOM_RIGHT to
                            // local x 300 gives 1.5 and a shape 300 wide; dragging to x -50 gives
                            // -0.25, below the floor of 0.12, so the width stops at 24 and the
                            // shape never flips.
                            var ratioX =
                                if (abs(deltaX) < 1e-4f) 1f else (tmpPoint[0] - anchorA.x) / deltaX
                            var ratioY =
                                if (abs(deltaY) < 1e-4f) 1f else (tmpPoint[1] - anchorA.y) / deltaY
                            if (ratioX.isInfinite() || ratioX.isNaN()) ratioX = 1f
                            if (ratioY.isInfinite() || ratioY.isNaN()) ratioY = 1f
                            if (ratioX >= scaleX) scaleX = ratioX
                            if (ratioY >= scaleY) scaleY = ratioY
                        }
                        val updated = Matrix(startMatrix)
                        // preScale about anchorA applies the scale in the shape's frame before its
                        // placement, so the fixed corner stays where it was.
                        updated.preScale(scaleX, scaleY, anchorA.x, anchorA.y)
                        shapeTransform.set(updated)
                        redrawShape(false)
                        return true
                    }
                }
            }

            // Ending a handle drag commits it and notifies the listener once.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (activeTarget != TouchTarget.NONE) {
                    activeTarget = TouchTarget.NONE
                    redrawShape(true)
                    return true
                }
            }

            // With the target dropped, this and later events fall through to the mode handler,
            // which then sees the second finger.
            MotionEvent.ACTION_POINTER_DOWN -> activeTarget = TouchTarget.NONE
        }
        return false
    }

    @SuppressLint("UseKtx")
    fun buildBorderPath() {
        borderPath.reset()
        backupBitmap?.let { bitmap ->
            for (item in OpenCVLib.getContours(bitmap)) {
                val contour = item as IntArray
                borderPath.moveTo(contour[0].toFloat(), contour[1].toFloat())
                // The loop starts at pair 1 because pair 0 was the moveTo; the final lineTo closes
                // the outline back to it.
                for (i in 1..<contour.size / 2) {
                    borderPath.lineTo(contour[i * 2].toFloat(), contour[i * 2 + 1].toFloat())
                }
                borderPath.lineTo(contour[0].toFloat(), contour[1].toFloat())
            }
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Each step's factor is held to 0.1..4. After that, the accumulated scale is pulled
            // back into fitScale..4 x fitScale around the same focus point, so a fit scale
            // of 0.54 allows zoom between 0.54 and 2.16.
            val scale = max(0.1f, min(detector.scaleFactor, maxScale))
            imageMatrix.postScale(
                scale,
                scale, detector.focusX, detector.focusY
            )
            imageMatrix.getValues(matrixValues)
            // This reads scale X as the zoom factor, which holds because imageMatrix is never
            // rotated or skewed. zoomScale keeps the current zoom from here on.
            zoomScale = matrixValues[0]
            if (zoomScale < fitScale) {
                imageMatrix.postScale(
                    fitScale
                            / zoomScale, fitScale / zoomScale,
                    detector.focusX,
                    detector.focusY
                )
                zoomScale = fitScale
            } else if (zoomScale > maxScale * fitScale) {
                imageMatrix.postScale(
                    maxScale * fitScale
                            / zoomScale,
                    maxScale * fitScale / zoomScale,
                    detector.focusX,
                    detector.focusY
                )
                zoomScale = maxScale * fitScale
            }
            // Zooming does not clamp the translation; only panning keeps the image within margin.
            imageMatrix.invert(inverseMatrix)
            maskCanvas?.matrix = inverseMatrix
            overlayCanvas?.matrix = inverseMatrix
            return true
        }
    }

    /**
     * Pans only with two or more fingers, since one finger draws. The translation is clamped so
     * that at least margin pixels of the image stay inside each view edge.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (e2.pointerCount > 1) {
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the fingers.
                imageMatrix.postTranslate(-distanceX, -distanceY)
                imageMatrix.getValues(matrixValues)
                // Example: a 2000 pixel wide image at scale 0.5 is 1000 pixels wide, so its left
                // edge may range from 100 - 1000 = -900, leaving 100 pixels showing, up to
                // viewWidth - 100.
                if (matrixValues[Matrix.MTRANS_X] < margin - imageWidth * matrixValues[Matrix.MSCALE_X]) {
                    matrixValues[Matrix.MTRANS_X] = margin - imageWidth * matrixValues[Matrix.MSCALE_X]
                } else if (matrixValues[Matrix.MTRANS_X] > viewWidth - margin) {
                    matrixValues[Matrix.MTRANS_X] = viewWidth - margin
                }
                if (matrixValues[Matrix.MTRANS_Y] < margin - imageHeight * matrixValues[Matrix.MSCALE_Y]) {
                    matrixValues[Matrix.MTRANS_Y] = margin - imageHeight * matrixValues[Matrix.MSCALE_Y]
                } else if (matrixValues[Matrix.MTRANS_Y] > viewHeight - margin) {
                    matrixValues[Matrix.MTRANS_Y] = viewHeight - margin
                }
                imageMatrix.setValues(matrixValues)
                offset.x = matrixValues[Matrix.MTRANS_X]
                offset.y = matrixValues[Matrix.MTRANS_Y]
                imageMatrix.invert(inverseMatrix)
                maskCanvas?.matrix = inverseMatrix
                overlayCanvas?.matrix = inverseMatrix
            }
            return true
        }
    })

    /**
     * Scale at which the whole image fits, set by layoutImage; zoom never goes below it.
     */
    private var fitScale = 0f

    private var offsetX = 0f

    private var offsetY = 0f

    /**
     * Canvas on maskBitmap. Its matrix is inverseMatrix except inside redrawShape, which swaps in
     * the identity and then restores it.
     */
    private var maskCanvas: Canvas? = null

    private var pathMeasure: PathMeasure? = null
}
