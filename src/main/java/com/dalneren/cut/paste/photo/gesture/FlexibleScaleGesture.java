/*
 * Turns a stream of touch events into a running pinch-zoom scale and reports each step as a
 * SCALE_TYPE. A two-finger move after ACTION_DOWN starts a gesture through actionDown. The next
 * move records the finger spacing, and each later move multiplies currentScale by the bounded
 * spacing ratio. getTranslatePoint combines middlePoint and the scale with pan offsets added
 * through xTranslate, yTranslate or setTranslate. requestUpdateState pushes enable and visibility
 * flags to the attached IFZoomControl.
 */
package com.dalneren.cut.paste.photo.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class FlexibleScaleGesture {
	
	/**
	 * NONE means nothing changed or the scale reached the minimum. ZOOM_EQUAL means a gesture is
	 * starting or has the wrong finger count. ZOOM_MORE and ZOOM_LESS follow a measured pinch
	 * step.
	 */
	public static enum SCALE_TYPE {NONE, ZOOM_EQUAL, ZOOM_MORE, ZOOM_LESS};
	
	private IFZoomControl zoomControl;
	private double distBetweenFingers;
	private boolean firstEvent = true;
	private boolean scaleBegin = false;
	private double lastZooming = 1.0;
	private PointF lastTranslation;
	private PointF postTranslation = new PointF(0,0);
	private PointF firstFocus = null;
	private PointF secondFocus = null;
	private PointF middlePoint = new PointF(0, 0);
	private float lastScale = 1.0f;
	private float currentScale = 1.0f;
	private float minScale = 0.2f;
	private float AJUSTE_ZOOM_OUT = 0.001f;
	private float SCALE_STEP = 0.2f;
	private SCALE_TYPE lastScaleType = SCALE_TYPE.NONE;
	/**
	 * Set on ACTION_DOWN and cleared by the first multi-finger move, so actionDown runs at most
	 * once per press.
	 */
	private boolean actionDownRequested = false;
	
	public void setZoomControl(IFZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}
	
	public float getTotalScaleFactor() {				
		return currentScale;
	}
	
	/**
	 * The ratio is accepted only in (0.9, 1.1], so a single move changes the scale by at most 10%
	 * and a jump of 1.2 counts as 1. A zero previous spacing gives infinity or NaN, which both
	 * fail the test and also yield 1.
	 */
	public double getParcialScaleFactor() {
		return lastZooming > 0.9f && lastZooming <= 1.1f ? lastZooming : 1;
	}
	
	public void setMinScale(float minScale) {
		this.minScale= minScale;
	}
	
	public PointF getTranslatePoint() {
		// checagens adicionais contra erros
		if(middlePoint == null || postTranslation == null) {
			return new PointF(0,0);
		}
				
		// Scales the middle point back by currentScale and adds the pan offset: middlePoint
		// (400,300), scale 2 and postTranslation (10,0) give (210,150).
		return new PointF(middlePoint.x/currentScale + postTranslation.x, middlePoint.y/currentScale + postTranslation.y);
	}
	
	private void actionDown(MotionEvent event) {
		scaleBegin = true;
		
		float px1 =event.getX(1);
		float py1 = event.getY(1);
		
		float px2 =event.getX(0);
		float py2 = event.getY(0);
		
		float midpx = (px1 + px2)/2.0f;
		float midpy = (py1 + py2)/2.0f;
		
		// The first gesture only keeps its midpoint. Later gestures promote the old second focus
		// and map the new midpoint through the offset and scale: offset (210,150), midpoint
		// (100,100) and scale 2 give (155,125).
		if(firstFocus == null) {
			firstFocus = new PointF(midpx,midpy);
		}else {
			if(secondFocus != null) {
				firstFocus = secondFocus;
			}

			PointF deslocamento = getTranslatePoint();
			
			// adjustmente do deslocamento ao scale passado necessario quando usa zoom in/out
			float middlePx = (Math.abs(deslocamento.x) + midpx)/currentScale;
			float middlePy = (Math.abs(deslocamento.y) + midpy)/currentScale;
			
			secondFocus = new PointF(middlePx,middlePy);
		}
	}
	
	private double spacing(MotionEvent event) {
	   double x = event.getX(1) - event.getX(0);
	   double y = event.getY(1) - event.getY(0);
	   return Math.sqrt(x * x + y * y);
	}
	
	private SCALE_TYPE getTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			actionDownRequested = true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(!scaleBegin && event.getPointerCount()>1) {
				if(actionDownRequested) {
					System.out.println("ScaleCropGesture.onTouchEvent tratando action_dowm");
					actionDown(event);
					actionDownRequested = false;
				}
				
				return SCALE_TYPE.ZOOM_EQUAL;
			} if(scaleBegin && event.getPointerCount() != 2){
				return SCALE_TYPE.ZOOM_EQUAL;
			}else if(scaleBegin && event.getPointerCount() == 2) {
	
				if(firstEvent) {
					// the first two-finger move only starts the measurement
					firstEvent = false;
					distBetweenFingers = spacing(event);
					
					return SCALE_TYPE.ZOOM_EQUAL;
				}else {										
					double previousDistance = distBetweenFingers;
					distBetweenFingers = spacing(event);
					// Spacing 200 then 210 gives 1.05, so a scale of 1.0 becomes 1.05.
					lastZooming = distBetweenFingers/previousDistance;
					currentScale= (float) (currentScale*getParcialScaleFactor());
					
					// The reduced scale is kept; only NONE is reported.
					if(currentScale <= minScale) {
						return SCALE_TYPE.NONE;
					}
					
					// Unchanged spacing is reported as ZOOM_LESS.
					if(previousDistance< distBetweenFingers) {
						return SCALE_TYPE.ZOOM_MORE;
					}else {
						return SCALE_TYPE.ZOOM_LESS;
					}
							
				}
			}				
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(scaleBegin) {
				scaleBegin = false;
				// The next gesture must measure spacing again before it can scale.
				firstEvent =true;
			}		
		}
		
		return SCALE_TYPE.NONE;
	}	
	
	public SCALE_TYPE onTouchEvent(MotionEvent event) {
		lastScaleType = getTouchEvent(event);
		return lastScaleType;
	}
	
	public void xTranslate(int x) {
		float translationXAdded = postTranslation.x + x;
		postTranslation.x = translationXAdded;
	}
	
	public void yTranslate(int y) {
		postTranslation.y = postTranslation.y+y;
	}
	
		
	public SCALE_TYPE getLastScaleType() {
		return lastScaleType;
	}
	
	/**
	 * currentScale is compared exactly with 1, which holds initially, after zoomOriginal, or while
	 * every pinch step was filtered to 1.
	 */
	public void requestUpdateState(RectF rect, int width, int height) {
		if(zoomControl != null) {		
			if(currentScale == 1) {			
				zoomControl.moveDownUpdate(false);
				zoomControl.moveLeftUpdate(false);
				zoomControl.moveRightUpdate(false);
				zoomControl.moveUpUpdate(false);			
				zoomControl.translatePanelVisible(false);
				
				zoomControl.zoomMore(true);
				zoomControl.zoomLess(false);				
			}else {
				// zoom differs from 1
				if(rect.right< width) {
					zoomControl.moveLeftUpdate(false);
				}else {
					zoomControl.moveLeftUpdate(true);
				}
				
				if(rect.bottom >= height) {
					zoomControl.moveUpUpdate(true);
				}else {
					zoomControl.moveUpUpdate(false);
				}
				
				if(rect.left > 0) {
					zoomControl.moveRightUpdate(false);
				}else {
					zoomControl.moveRightUpdate(true);
				}
				
				if(rect.top >0) {
					zoomControl.moveDownUpdate(false);
				}else {
					zoomControl.moveDownUpdate(true);
				}
				
				zoomControl.translatePanelVisible(true);
				zoomControl.zoomMore(true);
				zoomControl.zoomLess(true);
			}
		}
	}
	
	public android.graphics.PointF getFirstFocus() {
		return firstFocus;
	}
	
	
	public void setCurrentScale(float currentScale) {
		this.currentScale = currentScale;
	}
	
	public void setMiddlePoint(int _x, int _y) {
		middlePoint.x = _x;
		middlePoint.y = _y;
	}
	
	/**
	 * Overwrites the pan offset in place, whereas xTranslate and yTranslate add to it.
	 */
	public void setTranslate(int _firstFocusX, int _firstFocusY) {
		lastTranslation=null;
		if(postTranslation != null) {
			postTranslation.x = _firstFocusX;
			postTranslation.y = _firstFocusY;
		}else {
			postTranslation = new PointF(_firstFocusX, _firstFocusY);
		}
		System.out.println("FlexibleScaleGesture.setTranslate "+_firstFocusX+" , "+_firstFocusY+" ; postTranslation "+postTranslation);
	}
	
	public PointF getSecondFocus() {
		return secondFocus;
	}
	
	/**
	 * Resets the scale and both offsets to identity; the focus points and gesture flags are kept.
	 */
	public void zoomOriginal() {
		System.out.println("FlexibleScaleGesture.zoomOriginal");
		currentScale = 1;
		lastScale = 1;
		lastTranslation = new PointF(0,0);
		postTranslation = new PointF(0,0);
	}
		
}
