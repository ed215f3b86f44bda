/*
 * Tracks pinch-zoom from touch events and fixed-size zoom steps, and turns scale changes into a
 * pan offset. onTouchEvent, zoomMore and zoomLess change currentScale. getTranslatePoint converts
 * the change since its previous call into an accumulated offset, storing lastTranslation and
 * lastScale as it goes. Because of this, it should run once per scale change, and its order
 * relative to the zoom methods matters. Reaching minScale during a pinch or a zoomLess step resets
 * scale and offsets through zoomOriginal.
 */
package com.dalneren.cut.paste.photo.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class ScaleGesture {
	
	public enum SCALE_TYPE {NONE, ZOOM_EQUAL, ZOOM_MORE, ZOOM_LESS};
	
	private IFZoomControl zoomControl;
	private double distBetweenFingers;
	private boolean firstEvent = true;
	private boolean scaleBegin = false;
	private double lastZooming = 1.0;
	/**
	 * Focus-anchored offset from the last getTranslatePoint call. It is null until that method's
	 * non-shrinking path or zoomOriginal sets it.
	 */
	private PointF lastTranslation;
	private PointF postTranslation = new PointF(0,0);
	private PointF firstFocus = null;
	private PointF secondFocus = null;
	private PointF middlePoint = new PointF(0, 0);
	/**
	 * Scale seen at the previous getTranslatePoint call or zoom step. It is the baseline for
	 * measuring the next change.
	 */
	private float lastScale = 1.0f;
	private float currentScale = 1.0f;
	private float minScale = 0.2f;
	private float AJUSTE_ZOOM_OUT = 0.001f;
	private float SCALE_STEP = 0.2f;
	private SCALE_TYPE lastScaleType = SCALE_TYPE.NONE;
	private boolean actionDownRequested = false;
	
	public void setZoomControl(IFZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}
	
	public float getTotalScaleFactor() {				
		return currentScale;
	}
	
	/**
	 * Bounds one pinch step to (0.9, 1.1]. Larger jumps, infinity and NaN all count as 1.
	 */
	public double getParcialScaleFactor() {
		return lastZooming > 0.9f && lastZooming <= 1.1f ? lastZooming : 1;
	}
	
	public void setMinScale(float minScale) {
		this.minScale= minScale;
	}
	
	public PointF getTranslatePoint() {
		if(firstFocus == null) { // no touch yet
			return new PointF(0,0);			
		}
				
		if(lastScaleType == SCALE_TYPE.ZOOM_LESS) { // zoom-out calculado global ao entrar aqui
			
			// factor is this step's share of the range left above minScale. lastScale 2,
			// currentScale 1.8 and minScale 0.2 give 0.2/1.8 ≈ 0.11, so offset (-90,-45) becomes
			// (-80,-40), and offsets reach zero as the scale nears minScale.
			float deltaScale = lastScale - minScale;
							
			float factor = 1 / (deltaScale / (lastScale - currentScale));									
			
			lastTranslation.x -= lastTranslation.x*factor;
			lastTranslation.y -=lastTranslation.y*factor;
									
			// aplica translate_pos 
			postTranslation.x -= postTranslation.x*factor;
			postTranslation.y -= postTranslation.y*factor;
			
			
			// tratamento de translate nan
			if(Float.isNaN(lastTranslation.x) || Float.isNaN(lastTranslation.y)) {
				System.out.println("ScaleCropGesture.getTranslatePoint evitando lastTranslation transformar translate em NAN "+deltaScale);
				lastTranslation.x = 0;
				lastTranslation.y=0;
			}

			if(Float.isNaN(postTranslation.x) || Float.isNaN(postTranslation.y)) {
				System.out.println("ScaleCropGesture.getTranslatePoint evitando postTranslation transformar translate em NAN "+deltaScale);
				postTranslation.x = 0;
				postTranslation.y=0;
			}
			
			// Storing the scale makes a repeated call see no change.
			lastScale = currentScale;
			
			// foi usado ultimo translade	 com novo scale
			return new PointF(lastTranslation.x + postTranslation.x,lastTranslation.y + postTranslation.y);			
		}			
		PointF translation = new PointF(0,0);			

		// After a refocus, only the change since lastScale is applied around secondFocus.
		// lastScale 1.5 and currentScale 1.7 give 1.2, so focus (100,50) adds (-20,-10) to the
		// stored offset.
		if(secondFocus != null) {
						
			translation.x = lastTranslation.x;
			translation.y = lastTranslation.y;
			
			float scale = ((currentScale - lastScale) + 1);			
			float deslocX=secondFocus.x-secondFocus.x*scale;
			float deslocY=secondFocus.y-secondFocus.y*scale;
			translation.x += deslocX;
			translation.y += deslocY;		
		}else {
			// With no second focus, the offset is recomputed as scaling about firstFocus: focus
			// (200,100) at scale 2 gives (-200,-100).
			translation.x = firstFocus.x - currentScale*firstFocus.x;
			translation.y = firstFocus.y - currentScale*firstFocus.y;
		}					
		
		lastTranslation = new PointF(translation.x,translation.y);		
		lastScale = currentScale;
		
		// foi usado ultimo translade	 com novo scale				
		return new PointF(lastTranslation.x + postTranslation.x,lastTranslation.y + postTranslation.y);							
		
	}
	
	private void actionDown(MotionEvent event) {
		scaleBegin = true;
		
		float px1 =event.getX(1);
		float py1 = event.getY(1);
		
		float px2 =event.getX(0);
		float py2 = event.getY(0);
		
		float midpx = (px1 + px2)/2.0f;
		float midpy = (py1 + py2)/2.0f;
		
		if(firstFocus == null) {
			firstFocus = new PointF(midpx,midpy);
		}else {
			if(secondFocus != null) {
				firstFocus = secondFocus;
			}			
			
			// This call also stores lastTranslation and lastScale, so the next getTranslatePoint
			// measures from this point.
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
					lastZooming = distBetweenFingers/previousDistance;
					currentScale= (float) (currentScale*getParcialScaleFactor());
					
					if(currentScale <= minScale) {
						// Pinching down to minScale snaps back to scale 1 with no offset.
						zoomOriginal();
						return SCALE_TYPE.NONE;
					}
					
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
				firstEvent =true;
				return SCALE_TYPE.NONE;				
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
	 * Scale exactly 1 hides panning and allows only zooming in. Otherwise each direction is
	 * enabled when the content rectangle reaches or passes that view edge.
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
	
	
	public void setMiddlePoint(int _x, int _y) {
		middlePoint.x = _x;
		middlePoint.y = _y;
	}	
	
	public PointF getSecondFocus() {
		return secondFocus;
	}
	
	/**
	 * Restores identity scale and offsets. The focus points and gesture flags are kept.
	 */
	public void zoomOriginal() {
		currentScale = 1;
		lastScale = 1;
		lastTranslation = new PointF(0,0);
		postTranslation = new PointF(0,0);
	}
	
	
	/**
	 * Applies the step's offset immediately. The shrinking branch of getTranslatePoint runs only
	 * if the last touch result was ZOOM_LESS, and nothing is stored while firstFocus is still
	 * null.
	 */
	public void zoomLess() {
		lastScale = currentScale;
		currentScale = currentScale -SCALE_STEP;
		getTranslatePoint();
		
		// A step that reaches minScale is replaced by a full reset.
		if(currentScale <= minScale) {
			zoomOriginal();
		}			
		if(firstFocus == null) {
			// Assigns the middlePoint object itself, so later setMiddlePoint calls also move
			// firstFocus.
			firstFocus = middlePoint;
		}			
	}
	
	
	/**
	 * Steps up, e.g. 1.0 to 1.2, but leaves the offset to the next getTranslatePoint call, which
	 * measures the change from lastScale.
	 */
	public void zoomMore() {
		lastScale = currentScale;
		currentScale = currentScale+SCALE_STEP;
		if(firstFocus == null) {
			firstFocus = middlePoint;
		}												
	}
		
}
