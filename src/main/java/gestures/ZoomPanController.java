/*
 * Keeps one Matrix for the editor's zoom and pan, and changes it from ScaleGestureDetector
 * callbacks and direct calls. onScaleBegin records the finger midpoint and sets scaling, and each
 * onScale posts a zoom about the midpoint plus the midpoint's motion. pan moves the translation,
 * and getScale and getOffset read the matrix back. onScaleEnd leaves scaling set, so the caller
 * clears it through setScaledEnd or setScaling.
 */
package gestures;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ScaleGestureDetector;

/**
 * The zoom and pan of views.EditionView.
 * Accumulates pinch gestures into drawMatrix and undoes any event that would leave the scale
 * outside MIN_SCALE..MAX_SCALE.
 */
public class ZoomPanController extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	// Lowest allowed scale
	public static final float MIN_SCALE = 0.11f;
	// Highest allowed scale
	public static final float MAX_SCALE = 7.99f;
	
	// mesmo de cima, em porcentagem
	public static final float MIN_SCALE_UI = 10.0f;
    public static final float MAX_SCALE_UI = 800.0f;

	/**
	 * getScale reads entry 0 alone, which is the scale as long as only uniform scales and
	 * translations are posted, as here.
	 */
	private Matrix drawMatrix = new Matrix();

	private boolean scaling = false;

	// Midpoint of the two fingers on screen
	private float lastFocusX;

	private float lastFocusY;

	@Override
	public boolean onScale(final ScaleGestureDetector detector) {

		// Create a new Matrix to apply transformations to current.
		Matrix scale = new Matrix();
		float fx = detector.getFocusX();
		float fy = detector.getFocusY();

		// Since the scale is zoomed at the focus, we translate it to the focus.

		// Concatenate the gesture with the current matrix
		// Multiply the scale with the matrix.

		float[] previousValues = new float[9];
		// The snapshot is taken before concatenating, so an out-of-range result can be rolled
		// back.
		drawMatrix.getValues(previousValues);

		scale.postTranslate(-fx, -fy);
		scale.postScale(detector.getScaleFactor(), detector.getScaleFactor());
		// Scales about the focus, then adds how far the focus moved. For a focus going from
		// (100,100) to (110,100), this posts (120,100): the image zooms at the fingers and follows
		// them 10 px right.
		scale.postTranslate(fx - lastFocusX + fx, fy - lastFocusY + fy);

		// postConcat applies the gesture after the current transform, so it acts in screen
		// coordinates.
		drawMatrix.postConcat(scale);

		// Stored even when the step is rolled back below, so the next step measures focus motion
		// from here.
		lastFocusX = fx;
		lastFocusY = fy;

		// restore the previous matrix when the scale leaves the allowed range
		if ((getScale() < MIN_SCALE) || (getScale() > MAX_SCALE)) {
			System.out.println("ScaleListener.onScale RESTAURANDO");
			// The whole step is undone, translation included. At scale 7.9 a factor of 1.02 gives
			// about 8.06, which is above MAX_SCALE, so the matrix stays as it was.
			drawMatrix.setValues(previousValues);
		}
	
		// While this returns false, ScaleGestureDetector keeps accumulating its factor instead of
		// restarting from 1.
		return isScaling();
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		System.out.println("ScaleListener.onScaleBegin");
		// Seeding the focus here means the first onScale sees no focus motion.
		lastFocusX = detector.getFocusX();
		lastFocusY = detector.getFocusY();

		scaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
		System.out.println("ScaleListener.onScaleEnd");
		super.onScaleEnd(detector);
	}

	public void setScale(float scale) {
		float[] scaleVectorPoints = new float[9];
		drawMatrix.getValues(scaleVectorPoints);
		// Overwrites the X and Y scale entries only; the translation is kept and the value is not
		// clamped.
		scaleVectorPoints[0] = scale;
		scaleVectorPoints[4] = scale;
		drawMatrix.setValues(scaleVectorPoints);
	}

	public void setScaledEnd() {
		this.scaling = false;
	}

	/**
	 * The deltas are added unscaled, so a move of 10 shifts the picture by 10 at any zoom.
	 */
	public void pan(float xDif, float yDif) {

		float[] currentFlick = new float[9];
		drawMatrix.getValues(currentFlick);

		// Entries 2 and 5 are the matrix's X and Y translation.
		currentFlick[2] +=xDif;
		currentFlick[5] +=yDif;
		
		drawMatrix.setValues(currentFlick);
	}
	
	public float getScale() {
		float[] scaleVectorPoints = new float[9];
		drawMatrix.getValues(scaleVectorPoints);
		return scaleVectorPoints[0];
	}
	
	public PointF getOffset() {
		float[] translateVector = new float[9];
		drawMatrix.getValues(translateVector);
		// A new PointF is made on each call; changing it does not move the matrix.
		return new android.graphics.PointF(translateVector[2], translateVector[5]);
	}

	public boolean isScaling() {
		return scaling;
	}

	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}
}
