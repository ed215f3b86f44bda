/*
 * A custom Android view that shows a base image with overlay layers on top of it. It handles pinch
 * zoom, panning, layer selection, handle grabbing and an optional freehand drawing overlay. Each
 * touch goes to the scale detector first. While a pinch is under way, only the zoom changes.
 * Otherwise the screen point is turned into layer space by removing the pan offset and the zoom
 * scale, and is then sent to the drawing canvas or to the selected layer. onDraw applies the same
 * offset and scale to the canvas, so the touch mapping and the drawing share zoomController and
 * stay in step.
 */
package com.dalneren.cut.paste.photo.views;

import res.ColorIds;

import gestures.ZoomPanController;

import listeners.EditionScreenListener;
import listeners.LayerEventListener;

import utils.ColorMatrixUtils;
import utils.DensityUtils;
import utils.DistanceMath;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import drawing.DrawingCanvas;
import state.LayerState;

import java.util.ArrayList;
import java.util.List;

public class EditionView extends View {

    // layers
    private EditLayer baseLayer;
    /**
     * Drawn in list order, so index 0 is at the bottom; selectLayerAt searches from the end so the
     * last layer added wins a hit test. getLayerList returns this same list, so callers can change
     * it directly.
     */
    private final List<EditLayer> layers = new ArrayList<>();
    /**
     * May be null. When set, it receives the forwarded touch events and gets the outline and
     * handles in onDraw; insertLayer can set it without firing any listener.
     */
    private EditLayer selectedLayer;

    private LayerEventListener screenEventListener;
    private EditionScreenListener zoomListener;
    /**
     * Holds the zoom scale and the pan offset. toLayerPoint, onDraw and the handle sizing all read
     * these, and the controller is also the listener for gestureDetector.
     */
    private ZoomPanController zoomController = null;
    private ScaleGestureDetector gestureDetector;

    private DrawingCanvas drawView;
    /**
     * The previous touch position during a pan drag. It is reset on DOWN and UP, so the first MOVE
     * of a drag only records a position and pans nothing.
     */
    private PointF lastTouchPoint = null;
    /**
     * Sticky flag for the whole drag: once any MOVE in the pan path hits the selected layer,
     * panning stays blocked until UP clears it.
     */
    private boolean touchingLayer = false;
    private boolean drawingMode;
    /**
     * One dp in pixels, as an int. It sets the handle size limit and the handle stroke width.
     */
    private int dpUnit;
    private int selectionColor;

    public EditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // --- Gesture handling functions

    private void initView() {
        // The controller must exist before the detector, because it is passed to the detector as
        // its scale listener.
        zoomController = new ZoomPanController();
        gestureDetector = new ScaleGestureDetector(this.getContext(), zoomController);
        dpUnit = DensityUtils.dpToPx(this.getResources(), 1);
        selectionColor = ContextCompat.getColor(this.getContext(), ColorIds.SELECTION_COLOR);
    }

    private void notifyZoomChanged() {
        if (zoomListener != null) {
            // Truncates to a whole percent: a scale of 1.5 gives 150, and 0.999 gives 99.
            int zoom = (int) (zoomController.getScale() * 100);
            String zoomText = zoom + "%";
            zoomListener.onZoomChanged(zoomText, zoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Clears the scaling flag when a finger lifts, so the end of a gesture is not handled as
        // one more pinch step.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            zoomController.setScaling(false);
        }

        // Runs before any layer logic. While the controller reports scaling, the event only
        // updates the zoom and is consumed before it can move a layer or pan.
        gestureDetector.onTouchEvent(event);
        if (zoomController.isScaling()) {
            System.out.println("CutEditionView.onTouchEvent SCALING getTotalScale : " + zoomController.getScale());
            notifyZoomChanged();
            invalidate();
            return true;
        }

        // A multi-touch event that the detector has not yet flagged as scaling is swallowed, so a
        // second finger can't drag a layer or pan the view.
        if (event.getPointerCount() > 1) {
            System.out.println("CutEditionView.onTouchEvent EVITANDO DEIXAR PASSAR SCALE");
            return true;
        }

        float newX = event.getX();
        float newY = event.getY();

        int x = (int)newX;
        int y = (int)newY;

        // degrees is always 0 here, so the rotation in toLayerPoint changes nothing and the centre
        // arguments have no effect. The mapping is only offset and scale.
        int degrees = 0;
        PointF layerPoint = toLayerPoint(degrees, 0,0, x, y);
        if (selectedLayer != null) {
            Rect bounds = selectedLayer.getBounds();
            layerPoint = toLayerPoint(degrees, bounds.centerX(), bounds.centerY(), x, y);

        }

        // In drawing mode the event is rewritten into layer coordinates, so strokes are stored in
        // the same space onDraw draws them in. It returns before any selection logic runs.
        // setDrawing(true) creates drawView before this mode can be on.
        if (drawingMode) {
            event.setLocation(layerPoint.x, layerPoint.y);
            drawView.handleTouch(event, zoomController.getScale());
            invalidate();
            return true;
        }

        // This local flag shadows the field. It holds only whether the current MOVE hits the
        // layer, while the field remembers a hit across the drag.
        boolean touchingLayer = false;

        // No toque inicial, verifica as acoes (handler, selecao do layer ou apagador)
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchPoint = null;
            int selectedHandler = -1;
            if (selectedLayer != null) {
                Rect bounds = selectedLayer.getBounds();
                // The smaller side of the layer's bounds. findClosestHandle limits how far a
                // handle reaches to a quarter of it.
                int tolerance = Math.min(bounds.width(), bounds.height());
                selectedHandler = grabHandle(selectedLayer, layerPoint, tolerance);
            }
            // Primeiro tenta aplicar um handler
            if (selectedHandler == -1) {
                // Se clicou fora de um objeto, entao tenta selecionar outro.
                // Soh pode deixar desselecionar se o usuario nao estiver no modo apagar.
                if (selectedLayer != null && selectedLayer.isEraseMode()) {
                    System.out.println("EditionView.onTouchEvent estava no eraser mode, nao deixa desmarcar");
                } else {
                    selectLayerAt(layerPoint);
                }
            }
        }

        // setLocation changes the event in place, so any later reads of the event's position in
        // this call see the rewritten coordinates.
        if (selectedLayer != null) {
            event.setLocation(layerPoint.x, layerPoint.y);
            selectedLayer.onTouch(event);
            invalidate();
        }

        // Panning runs only when nothing is selected or the selected layer is in erase mode. A
        // drag pans only while neither the current point nor any earlier MOVE in the drag has hit
        // the layer.
        if (selectedLayer == null || selectedLayer.isEraseMode()) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (selectedLayer != null) {
                    touchingLayer = selectedLayer.isHit(layerPoint.x, layerPoint.y);
                    if (touchingLayer) {
                        this.touchingLayer = true;
                    }
                }
                if (lastTouchPoint == null) {
                    lastTouchPoint = new PointF(event.getX(), event.getY());
                } else {
                    // The pan amount is the movement since the last event: moving from (100,100)
                    // to (110,95) pans by (10,-5).
                    float deltaX = event.getX() - lastTouchPoint.x;
                    float deltaY = event.getY() - lastTouchPoint.y;
                    lastTouchPoint.x = event.getX();
                    lastTouchPoint.y = event.getY();

                    if (!touchingLayer && !this.touchingLayer) {
                        zoomController.pan(deltaX, deltaY);
                    }
                }
            }
            else
            if (action == MotionEvent.ACTION_UP) {
                lastTouchPoint = null;
                this.touchingLayer = false;
            }
            invalidate();
        }
        // Não chama super para não conflitar com o scale factor
        return true;
    }

    // Selects the topmost layer under the point, or clears the selection if none is hit
    private void selectLayerAt(PointF point) {
        EditLayer previous = selectedLayer;
        // Cleared first, so a tap that hits no layer leaves the selection empty.
        selectedLayer = null;
        for (int i = layers.size() - 1; i >= 0; i--) {
            EditLayer layer = layers.get(i);
            if (layer.isHit(point.x, point.y)) {
                selectedLayer = layer;
                break;
            }
        }

        // onLayerDeselected fires only when something was selected and nothing was hit.
        // onLayerSelected fires for a first or a different selection. Tapping the layer that is
        // already selected fires neither.
        if (previous != null && selectedLayer == null) {
            // Resets the touch mode of the layer that lost the selection, so it does not keep a
            // drag or handle state.
            previous.setTouchMode(EditLayer.TouchMode.NONE);
            if (screenEventListener != null) {
                screenEventListener.onLayerDeselected();
            }
        }

        boolean changed = (previous != null && selectedLayer != null && !previous.equals(selectedLayer));
        boolean first = previous == null && selectedLayer != null;

        if (changed || first) {
            if (previous != null) {
                previous.setTouchMode(EditLayer.TouchMode.NONE);
            }
            if (screenEventListener != null) {
                screenEventListener.onLayerSelected(selectedLayer);
            }
        }
    }

    // Transformar um ponto da tela em um ponto dos eixos do bitmap de acordo com zoom dado
    private PointF toLayerPoint(int degrees, int centerX, int centerY, float x, float y) {
        // Inverts the transform in onDraw, where screen = offset + scale·point. For example, with
        // offset (100,50) and scale 2, the touch (300,250) maps to (100,100). The rotation then
        // turns the point by -degrees about the given centre.
        float total = zoomController.getScale();

        PointF globalOffset = zoomController.getOffset();

        float layerPointX = (x - globalOffset.x) / total;
        float layerPointY = (y - globalOffset.y) / total;

        Matrix mat = new Matrix();
        mat.postRotate(-degrees, centerX, centerY);

        float[] points = new float[]{layerPointX, layerPointY};
        mat.mapPoints(points);

        return new PointF(points[0], points[1]);
    }

    // --

    // --- Line drawing functions

    public void setDrawing(boolean drawingMode) {

        // The drawing canvas is created once and kept when drawing is turned off. onDraw still
        // draws it whenever it is non-null, so earlier strokes stay visible.
        this.drawingMode = drawingMode;
        if (drawingMode) {
            if (drawView == null) {
                drawView = new DrawingCanvas(getContext());
                drawView.init();
            }
        }
    }

    /**
     * The colour is applied only when drawing is being enabled.
     */
    public void setDrawingWithColor(boolean drawingMode, int color) {
        setDrawing(drawingMode);
        if (drawingMode) {
            if (drawView != null) {
                drawView.setAbsoluteColor(color);
            }
        }
    }

    public DrawingCanvas getDrawView() {
        return drawView;
    }

    /**
     * Changes the scale without notifying zoomListener and without invalidating the view.
     */
    public void setTotalScale(float scale) {
        zoomController.setScale(scale);
    }

    // --

    void rotatePoint(float origX, float origY, float angle, Point point) {
        // Rotates the point in place by angle degrees about (origX, origY), then truncates to int.
        // For example, (10,0) turned 90° about (0,0) becomes (0,10) in Android's y-down
        // coordinates.
        float[] points = new float[]{point.x, point.y};
        Matrix mat = new Matrix();
        mat.preRotate(angle, origX, origY);
        mat.mapPoints(points);
        point.x = (int) points[0];
        point.y = (int) points[1];
    }

    public void setScreenEvents(LayerEventListener listener) {
        screenEventListener = listener;
    }

    public void setZoomUpdate(EditionScreenListener listener) {
        zoomListener = listener;
    }

    /**
     * Fits the base bitmap inside the view with 40dp taken off each dimension. For a 1080×1920
     * view where 40dp is 100px and a 2000×1000 image: widthRatio 0.49 and heightRatio 1.82, so the
     * scale is 0.49. It reads the measured size, which is zero before the first layout pass.
     */
    public void centerImage() {
        if (baseLayer != null) {
            baseLayer.getState();

            // Calculate the scale factor to fit the image inside the view
            Bitmap bitmap = baseLayer.getBitmap();

            int centroX;
            int centroY;
            float imgWidth;
            float imgHeight;
            float scale;

            float canvasWidth = getMeasuredWidth();
            float canvasHeight = getMeasuredHeight();

            imgWidth = bitmap.getWidth();
            imgHeight = bitmap.getHeight();
            float widthRatio = (canvasWidth - DensityUtils.dpToPx(getResources(), 40)) / imgWidth;
            float heightRatio = (canvasHeight - DensityUtils.dpToPx(getResources(), 40)) / imgHeight;
            scale = Math.min(widthRatio, heightRatio);
            float finalWidth = imgWidth * scale;
            float finalHeight = imgHeight * scale;
            centroX = (int) ((canvasWidth - bitmap.getWidth()) / 2.0);
            centroY = (int) ((canvasHeight - bitmap.getHeight()) / 2.0);

            System.out.println("EditionView.centralizarZoom Canvas Size : " + canvasWidth + " x " + canvasHeight + " Img Size " + bitmap.getWidth() + " x " + bitmap.getHeight() + " scale : " + scale + " ; centroX : " + centroX + " ; " + centroY);
            System.out.println("EditionView.centralizarZoom final Size : " + finalWidth + " x " + finalHeight + " ; canvas : " + canvasWidth + " x " + canvasHeight);

            // Define the maximum allowed scale
            float maxScale = 5.0f;

            // Ensure the scale does not exceed the maximum scale
            float canvasMaxScale = Math.min(maxScale, scale);

            System.out.println("EditionView.centralizarZoom canvasScale : " + canvasMaxScale);

            zoomController.setScale(canvasMaxScale);
            // Pans by half the gap between the view size and the scaled image size. In the example
            // above that is (50, 715), which puts the image centre at the view centre when the
            // offset starts at zero.
            zoomController.pan(-(imgWidth * canvasMaxScale - canvasWidth)/2, -(imgHeight * canvasMaxScale - canvasHeight)/2);

            notifyZoomChanged();
        }
    }

    public void addLayer(EditLayer layer) {
        insertLayer(layer, true);
    }

    /**
     * Duplicates are not checked, so adding the same layer twice draws it twice. Selecting here
     * does not fire onLayerSelected.
     */
    public void insertLayer(EditLayer layer, boolean setSelected) {
        layers.add(layer);
        if (setSelected) {
            selectedLayer = layer;
        }
    }

    /**
     * Removes the layer from the list and releases it, but notifies no listener.
     */
    public void removeSelectedLayer() {
        if (selectedLayer != null) {
            layers.remove(selectedLayer);
            selectedLayer.release();
            selectedLayer = null;
        }
    }

    /**
     * Drops the selection without resetting the layer's touch mode or notifying
     * screenEventListener.
     */
    public void clearSelection() {
        selectedLayer = null;
    }

    public EditLayer getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * Needs setImageBitmap to have been called first, since baseLayer is dereferenced directly.
     */
    public LayerState getBaseLayerState() {
        return baseLayer.getState();
    }

    public List<EditLayer> getLayerList() {
        return layers;
    }

    public EditLayer getBmpLayer() {
        return baseLayer;
    }

    public void setImageBitmap(EditLayer loadedSnapshot) {
        // Records the bitmap size at load time as the original size. drawScaledLayers later
        // divides the current base size by these values to rescale the layers.
        baseLayer = loadedSnapshot;
        baseLayer.getState().originalWidth = loadedSnapshot.getBitmap().getWidth();
        baseLayer.getState().originalHeight = loadedSnapshot.getBitmap().getHeight();
        System.out.println("EditionView.setImageBitmap bmpLayer : " + loadedSnapshot);
    }

    public float getTotalScale() {
        return zoomController.getScale();
    }

    // --- Handler functions (corner animations)

    private void drawSelectionOutline(Canvas canvas, EditLayer selected, float total) {
        Paint paint;

        Rect nBound = selected.getBounds();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The canvas is already scaled by total, so widths are divided by it to keep a constant
        // thickness on screen. For example, 1.2dp at scale 2 becomes 0.6 canvas units, which shows
        // as 1.2dp.
        paint.setStrokeWidth(DensityUtils.dpToPxFloat(getResources(), 1.2f) / total);
        paint.setColor(selectionColor);
        paint.setPathEffect(null);

        canvas.save();
        // Rotating about the bounds centre makes the outline and handles turn with the layer.
        // save/restore undoes only this rotation.
        canvas.rotate(selected.getState().getRotation(), nBound.exactCenterX(), nBound.exactCenterY());

        canvas.drawRect(selected.getBounds(), paint);

        List<Rect> corners = buildHandleRects(selected, total);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#1E1337"));
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(selectionColor);
        strokePaint.setStrokeWidth(dpUnit / (total * 1.5f));
        for (Rect r : corners) {
            float cx = r.centerX();
            float cy = r.centerY();
            // Each handle circle is 1.6 times half the handle square's width, so it draws larger
            // than the square used for the reach limit.
            float radius = (r.width() / 2f) * 1.6f;
            canvas.drawCircle(cx, cy, radius, fillPaint);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }

        canvas.restore();
    }

    private List<Rect> buildHandleRects(EditLayer selected, float total) {
        Rect orig = selected.getBounds();
        // The corners come from the state's x and y plus the bounds' size. The eight squares run
        // clockwise from top-left: TL, top-middle, TR, right-middle, BR, bottom-middle, BL,
        // left-middle. This index order is what setHandle receives.
        int left = selected.getState().getX();
        int right = orig.width() + left;
        int top = selected.getState().getY();
        int bottom = selected.getState().getY() + orig.height();

        // Despite the names, these are one tenth of the width and one tenth of the height.
        int maxDimension = (Math.max(right, left) - Math.min(right, left)) / 10;
        int minDimension = (Math.max(bottom, top) - Math.min(bottom, top)) / 10;

        int wMin = Math.min(maxDimension, minDimension);
        // The half-size is the smaller of 5dp and a tenth of the smaller side, divided by the
        // zoom. For a 400×200 layer with dpUnit 3 at scale 1.5: min(15, 20) = 15, then 15/1.5 =
        // 10, giving 20×20 squares.
        int w = (int) ((Math.min(dpUnit * 5, wMin)) / total);

        List<Rect> rects = new ArrayList<>();
        rects.add(makeHandleRect(left, top, w));
        rects.add(makeHandleRect((right + left)/2, top, w));
        rects.add(makeHandleRect(right, top, w));
        rects.add(makeHandleRect(right, (top + bottom)/2, w));
        rects.add(makeHandleRect(right, bottom, w));
        rects.add(makeHandleRect((right + left)/2, bottom, w));
        rects.add(makeHandleRect(left, bottom, w));
        rects.add(makeHandleRect(left, (top + bottom)/2, w));

        return rects;
    }

    private Rect makeHandleRect(int cx, int cy, int w) {
        // A square with sides of 2w centred on (cx, cy).
        return new Rect(cx - w, cy - w, cx + w, cy + w);
    }

    private int findClosestHandle(EditLayer selected, int x, int y, List<Rect> pontos, int minDim) {
        double dist;

        // Twice the first square's width, which is 4w. With w = 10 this is 40, and with minDim 200
        // the limit is min(50, 40) = 40 units. minDim/4 uses integer division.
        double tamanho = (Math.max(pontos.get(0).right, pontos.get(0).left) - Math.min(pontos.get(0).right, pontos.get(0).left)) * 2;
        double maxDistance = Math.min(minDim / 4, tamanho);
        int targetHandle = -1;

        // Returns the highest index whose centre is inside the limit, or -1 if none is. It does
        // not compare distances between handles.
        for (int i = 0; i < pontos.size(); i++) {
            Point ponto = new Point(pontos.get(i).centerX(), pontos.get(i).centerY());

            // Handles are drawn rotated with the layer, so rotate the point the same way
            rotatePoint(selected.getBounds().exactCenterX(), selected.getBounds().exactCenterY(), selected.getState().getRotation() % 360, ponto);

            dist = DistanceMath.distance(ponto.x, ponto.y, x, y);
            if (dist < maxDistance && dist < Double.MAX_VALUE) {
                targetHandle = i;
            }
        }
        return targetHandle;
    }

    private int grabHandle(EditLayer selected, PointF point, int minDim) {
        int targetHandle;
        // Uses a scale of 1 if there is no controller, so the handles match the drawn ones at the
        // current zoom.
        float total = zoomController != null ? zoomController.getScale() : 1.0f;
        List<Rect> pontos = buildHandleRects(selected, total);

        int x = (int)point.x;
        int y = (int)point.y;
        targetHandle = findClosestHandle(selected, x, y, pontos, Math.abs(minDim));

        // Only a hit tells the layer which handle to use, and the index is returned either way.
        if (targetHandle != -1) {
            selected.setHandle(targetHandle);
        }
        return targetHandle;
    }

    // --- Drawing functions

    private static void drawLayerWithFilter(Canvas canvas, EditLayer layer, Matrix mat, LayerState layerState) {
        // Sao valores padrao que nao geram mudanca visual
        if (layerState.getHue() == 180
                && layerState.getSaturation() == 100
                && layerState.getContrast() == 100) {
            // Neutral values are drawn straight, without building a filter.
            Paint paint = new Paint();
            canvas.drawBitmap(layer.getBitmap(), mat, paint);
        } else {

            // Hue: neutro = 180 → offset = 0
            float degrees = layerState.getHue() - 180f;
            Paint paint = new Paint();

            // --- Color Matrix: Contrast + Saturation ---
            ColorMatrix colorMatrix = new ColorMatrix();

            // Contrast (1.0 = neutral)
            float contrast = layerState.getContrast() / 100f;

            // Saturation (1.0 = neutral)
            float saturation = layerState.getSaturation() / 100f;

            // Apply saturation
            colorMatrix.setSaturation(saturation);

            // Contrast matrix
            ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
                    contrast, 0, 0, 0, contrast,
                    0, contrast, 0, 0, contrast,
                    0, 0, contrast, 0, contrast,
                    0, 0, 0, 1, 0
            });

            // Combine both modifiers
            colorMatrix.postConcat(contrastMatrix);

            // Apply hue rotation
            ColorMatrixUtils.applyHueRotation(colorMatrix, degrees);

            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            // Filters the bitmap into a new bitmap of the same size each time it is drawn, then
            // places that result with mat. The filter is never applied to the transformed draw.
            Bitmap tempBitmap = Bitmap.createBitmap(
                    layer.getBitmap().getWidth(),
                    layer.getBitmap().getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas tempCanvas = new Canvas(tempBitmap);

            Matrix identity = new Matrix();
            tempCanvas.drawBitmap(layer.getBitmap(), identity, paint);

            // Cleared only on the filtered path, so a layer with neutral values keeps whatever
            // flag it had.
            layerState.pendingRedraw = false;
            if (canvas != null && tempBitmap != null && mat != null) {
                canvas.drawBitmap(tempBitmap, mat, null); // bitmap aplicado
            } else {
                System.out.println("EditionView.drawBitmap() evitando crash v1");
            }
        }
    }

    /**
     * Static version of drawLayers for a canvas the size of the base bitmap's current pixels. Each
     * layer's state is rescaled by the ratio of the current base size to the size saved by
     * setImageBitmap, and restored after the layer is drawn. For example, an original of 1000×800
     * now at 2000×1600 gives ratios of 2, so a layer scale of 0.5 is drawn at 1.0.
     */
    public static void drawScaledLayers(EditLayer baseLayer, List<EditLayer> layers, Canvas canvas, LayerState baseLayerState, DrawingCanvas drawCanvas) {
        float saveWidth = baseLayer.getBitmap().getWidth();
        float saveHeight = baseLayer.getBitmap().getHeight();
        float totalX = saveWidth / baseLayerState.originalWidth;
        float totalY = saveHeight / baseLayerState.originalHeight;

        System.out.println("EditionView.executeProportionalDraw saveSize: " + saveWidth + " x " + saveHeight + " baseLayerState : " + baseLayerState.originalWidth + " x " + baseLayerState.originalHeight + " proporcaoX : " + totalX + " ; proporcaoY : " + totalY);

        if (baseLayer.getBitmap() != null) {
            Bitmap rBmp = baseLayer.getBitmap();
            if (rBmp != null) {
                Matrix identity = new Matrix();
                canvas.drawBitmap(rBmp, identity, null);
            }
        }

        if (layers != null) {
            for (EditLayer layer : layers) {
                Matrix mat = new Matrix();
                LayerState layerState = layer.getState();

                String oldRectStr = layer.getBounds().toString();
                float oldScaleX = layer.getState().getScaleX();
                float oldScaleY = layer.getState().getScaleY();
                int oldX = layer.getState().getX();
                int oldY = layer.getState().getY();
                layer.getState().setScaleX(layer.getState().getScaleX() * totalX);
                layer.getState().setScaleY(layer.getState().getScaleY() * totalY);
                float percentX = (layer.getState().getX() / baseLayerState.originalWidth);
                float percentY = (layer.getState().getY() / baseLayerState.originalHeight);
                float newStateX = percentX * saveWidth;
                layer.getState().setX((int) newStateX);
                layer.getState().setY((int) (percentY * saveHeight));

                String newRectStr = layer.getBounds().toShortString();
                System.out.println("EditionView.executeProportionalDraw oldRectStr : " + oldRectStr + " ; newRectStr : " + newRectStr);

                // Mirror the bitmap when the layer is flipped
                if (layerState.isFlippedHorizontal() || layerState.isFlippedVertical()) {
                    float scaleX = layerState.isFlippedHorizontal() ? -1f : 1f;
                    float scaleY = layerState.isFlippedVertical() ? -1f : 1f;
                    float translateX = layerState.isFlippedHorizontal() ? -layer.getBitmap().getWidth() : 0;
                    float translateY = layerState.isFlippedVertical() ? -layer.getBitmap().getHeight() : 0;
                    mat.preScale(scaleX, scaleY);
                    mat.preTranslate(translateX, translateY);
                }
                mat.postScale(layerState.getScaleX(), layerState.getScaleY());
                mat.postTranslate(layerState.getX(), layerState.getY());
                // Bounds are read while the rescaled values are in place, so the rotation pivot
                // uses them.
                Rect nBound = layer.getBounds();
                canvas.rotate(layerState.getRotation(), (float)nBound.centerX(), (float)nBound.centerY());
                drawLayerWithFilter(canvas, layer, mat, layerState);
                canvas.rotate(0-layerState.getRotation(), (float)nBound.centerX(), (float)nBound.centerY());

                // Restores the saved values, so the on-screen view keeps its own coordinates after
                // the export draw.
                layer.getState().setX(oldX);
                layer.getState().setY(oldY);
                layer.getState().setScaleX(oldScaleX);
                layer.getState().setScaleY(oldScaleY);
            }
        }

        if (drawCanvas != null) {
            // Strokes are stored in original-size coordinates, so they are scaled by the same
            // ratios. This comes last because the scale is not undone.
            canvas.scale(totalX, totalY);
            drawCanvas.draw(canvas);
        }
    }

    /**
     * The base bitmap is drawn at identity, so layer coordinates are base-bitmap pixels.
     */
    public void drawLayers(EditLayer baseLayer, List<EditLayer> layers, Canvas canvas) {

        if (baseLayer != null && baseLayer.getBitmap() != null) {
            Bitmap rBmp = baseLayer.getBitmap();
            // Evitar crash ou nao desenhar se o bitmap foi descartado
            if (rBmp != null) {
                Matrix identity = new Matrix();
                canvas.drawBitmap(rBmp, identity, null);
            }
        }

        if (layers != null) {
            for (EditLayer layer : layers) {
                Matrix mat = new Matrix();
                LayerState layerState = layer.getState();
                // Mirror the bitmap when the layer is flipped
                if (layerState.isFlippedHorizontal() || layerState.isFlippedVertical()) {
                    // Translating by -w and then scaling by -1 maps x to w − x. The mirrored
                    // bitmap stays within 0..w before it is scaled and placed.
                    float scaleX = layerState.isFlippedHorizontal() ? -1f : 1f;
                    float scaleY = layerState.isFlippedVertical() ? -1f : 1f;
                    float translateX = layerState.isFlippedHorizontal() ? -layer.getBitmap().getWidth() : 0;
                    float translateY = layerState.isFlippedVertical() ? -layer.getBitmap().getHeight() : 0;
                    mat.preScale(scaleX, scaleY);
                    mat.preTranslate(translateX, translateY);
                }
                // After any flip, the bitmap is scaled by the layer's scale and moved to its x and
                // y.
                mat.postScale(layerState.getScaleX(), layerState.getScaleY());
                mat.postTranslate(layerState.getX(), layerState.getY());
                Rect nBound = layer.getBounds();
                // Rotates about the bounds centre and then undoes it with the opposite angle
                // instead of save/restore, so each layer starts from the same canvas.
                canvas.rotate(layerState.getRotation(), (float)nBound.centerX(), (float)nBound.centerY());
                drawLayerWithFilter(canvas, layer, mat, layerState);
                canvas.rotate(0-layerState.getRotation(), (float)nBound.centerX(), (float)nBound.centerY());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float total = 1;
        if (zoomController != null) {
            PointF globalOffset = zoomController.getOffset();
            // Translating and then scaling puts a layer point p at offset + scale·p on screen,
            // which is the transform toLayerPoint inverts.
            canvas.translate(globalOffset.x, globalOffset.y);
            canvas.scale(zoomController.getScale(), zoomController.getScale());
            total = zoomController.getScale();
        }

        // Draw order sets stacking: the base image, then the layers, then the freehand strokes,
        // then the selection outline on top.
        drawLayers(baseLayer, layers, canvas);

        if (drawView != null) {
            drawView.draw(canvas);
        }
        if (selectedLayer != null) {
            drawSelectionOutline(canvas, selectedLayer, total);
        }
    }

}
