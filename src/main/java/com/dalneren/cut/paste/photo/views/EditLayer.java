/*
 * Holds one layer's picture and transform, and turns touches into changes of that transform.
 * LayerState keeps position, scale, rotation and mirroring. getBounds derives the unrotated
 * rectangle from that state and the bitmap size, and isHit maps a point back through the rotation
 * to test it against that rectangle. onTouch measures each event against the previous one: a down
 * on the layer starts MOVE, while setHandle must be called before the down to get SCALE, which
 * resize turns into a new position and scale. Up or cancel ends either mode.
 */
package com.dalneren.cut.paste.photo.views;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;

import state.LayerState;
import utils.BitmapUtils;

import java.io.IOException;

/**
 * One picture of views.EditionView: the base picture or a cut-out over it, with its state
 * (position, scale, rotation, mirroring, colour options). A touch on it moves it; a touch that
 * starts on one of its eight handles resizes it from that side.
 */
public class EditLayer {

    public enum TouchMode { NONE, MOVE, SCALE }

    /**
     * Smallest width or height, in picture pixels, that resize lets a side shrink to; it also
     * keeps the scale above zero.
     */
    private static final int MIN_SIZE = 10;

    private final LayerState state = new LayerState();
    private Bitmap bitmap;
    private Bitmap mask;
    private Uri uri;
    private int sampleSize = 1;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * -1 while no handle is grabbed; reset on up or cancel.
     */
    private int handle = -1;
    /**
     * Position of the previous event; every event updates it, so a move's step is measured from
     * the last event seen.
     */
    private float lastX;
    private float lastY;

    public void setSampleSize(int sampleSize) { this.sampleSize = sampleSize; }
    public int getSampleSize() { return sampleSize; }

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public Bitmap getBitmap() { return bitmap; }

    public void setUri(Uri uri) { this.uri = uri; }
    public Uri getUri() { return uri; }

    /** The mask of the last erase; from then on the layer's bitmap is its erased result. */
    public void setMask(Bitmap mask) { this.mask = mask; }

    /** The erased bitmap, or null when the layer was never erased. */
    public Bitmap getResultBitmap() { return mask != null ? bitmap : null; }

    /** The layer's picture decoded afresh from its uri, fitted into the given size. */
    public Bitmap decode(ContentResolver resolver, int width, int height) throws IOException {
        return BitmapUtils.decode(resolver, uri, width, height);
    }

    public LayerState getState() { return state; }
    public LayerState options() { return state; }

    public void flipHorizontal() { state.setFlippedHorizontal(!state.isFlippedHorizontal()); }
    public void flipVertical() { state.setFlippedVertical(!state.isFlippedVertical()); }

    /** The drawn rectangle before rotation, in picture coordinates. */
    public Rect getBounds() {
        // Example: a 200-pixel-wide bitmap at scale 1.5 is 300 wide here; rounding keeps the
        // rectangle in whole pixels.
        int width = bitmap == null ? 0 : Math.round(bitmap.getWidth() * state.getScaleX());
        int height = bitmap == null ? 0 : Math.round(bitmap.getHeight() * state.getScaleY());
        return new Rect(state.getX(), state.getY(), state.getX() + width, state.getY() + height);
    }

    /** Whether the point falls on the layer as drawn, rotation included. */
    public boolean isHit(float x, float y) {
        Rect bounds = getBounds();
        float[] point = {x, y};
        Matrix unrotate = new Matrix();
        // Turning the point back by the negative angle, about the same centre the layer turns on,
        // lets an axis-aligned contains test stand in for a rotated one.
        unrotate.setRotate(-state.getRotation(), bounds.exactCenterX(), bounds.exactCenterY());
        unrotate.mapPoints(point);
        return bounds.contains((int) point[0], (int) point[1]);
    }

    /** Erasing happens on EditActivity's drawing canvas over the view, never on the layer itself. */
    public boolean isEraseMode() { return false; }

    public void setTouchMode(TouchMode mode) { touchMode = mode; }

    /** A handle grabbed by the touch that starts now: 0..7 = TL, TM, TR, RM, BR, BM, BL, LM. */
    public void setHandle(int handle) {
        this.handle = handle;
        touchMode = TouchMode.SCALE;
    }

    /** Takes a touch in picture coordinates. */
    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A handle set just before this down keeps SCALE; otherwise the down chooses MOVE
                // if it lands on the layer and NONE if not, so touches beside the layer change
                // nothing.
                if (touchMode != TouchMode.SCALE) touchMode = isHit(x, y) ? TouchMode.MOVE : TouchMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // This is the finger's step since the previous event, not since the down.
                float dx = x - lastX;
                float dy = y - lastY;
                if (touchMode == TouchMode.MOVE) {
                    // The position is kept in whole pixels, so each step is rounded.
                    state.setX(state.getX() + Math.round(dx));
                    state.setY(state.getY() + Math.round(dy));
                } else if (touchMode == TouchMode.SCALE) {
                    resize(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TouchMode.NONE;
                handle = -1;
                break;
        }
        // Stored after every action, the down included, so the first move measures from the down's
        // point.
        lastX = x;
        lastY = y;
    }

    // Moves the grabbed side(s) by the finger's move; the other sides stay.
    private void resize(float dx, float dy) {
        // Without a bitmap there is no size to derive a scale from.
        if (bitmap == null) return;
        Rect bounds = getBounds();
        float left = bounds.left, top = bounds.top, right = bounds.right, bottom = bounds.bottom;
        // Left-side handles (TL, BL, LM) move the left edge, capped so that at least MIN_SIZE
        // remains: with the right edge at 100, a drag to 95 stops the left edge at 90.
        if (handle == 0 || handle == 6 || handle == 7) left = Math.min(left + dx, right - MIN_SIZE);
        if (handle == 2 || handle == 3 || handle == 4) right = Math.max(right + dx, left + MIN_SIZE);
        if (handle == 0 || handle == 1 || handle == 2) top = Math.min(top + dy, bottom - MIN_SIZE);
        if (handle == 4 || handle == 5 || handle == 6) bottom = Math.max(bottom + dy, top + MIN_SIZE);
        state.setX(Math.round(left));
        state.setY(Math.round(top));
        // The scale comes back from the new width: a 200-wide bitmap dragged to 300 wide gives
        // scaleX 1.5. Corner handles change both axes, while edge handles change one.
        state.setScaleX((right - left) / bitmap.getWidth());
        state.setScaleY((bottom - top) / bitmap.getHeight());
    }

    public void release() {
        // getBounds then reports an empty rectangle and resize does nothing until setBitmap is
        // called again.
        bitmap = null;
        mask = null;
    }
}
