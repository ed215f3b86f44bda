/*
 * Manages a selection outline drawn over an image: a freehand stroke in MANUAL mode, or a shape
 * built by PathInfo in the other modes. After it is drawn, the user can resize it with eight
 * handles and drag it, and rectangle and circle shapes can also be rotated. onTouchEvent runs a
 * state machine. Finger up moves it from generating to done. A touch on a handle or inside the
 * shape moves it from done to resizing or moving, and the next finger up returns it to done.
 * Outside the generating state, touches are mapped back through the shape's rotation so hit tests
 * work in the shape's own unrotated frame, and onDraw rotates the canvas the same way before
 * painting. The first touch needs a PathInfo, so setDrawMode and then startNewDraw are expected
 * before events arrive.
 */
package com.dalneren.cut.paste.photo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dalneren.cut.paste.photo.R;
import com.dalneren.cut.paste.photo.util.ActivityHelper;
import com.dalneren.cut.paste.photo.util.GeometryUtil;
import com.dalneren.cut.paste.photo.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * classe que desenha paths customizados em uma view.
 *
 */
public class HandDrawView {
    /**
     * MANUAL selects freehand strokes kept in manualPath; RETANGULAR and CIRCLE shapes show rotate
     * buttons in place of their top-left and top-right handles.
     */
    public enum MODE{RETANGULAR,CIRCLE,MANUAL};
     /**
      * Pixel multiplier for handle outline width, dash length and rotate-icon padding; it stays 2
      * until setOneDp replaces it.
      */
     private int oneDp = 2;


    /**
     * Incremented by each startNewDraw and handed to every new PathInfo.
     */
    private int drawCount =0;

     /**
      * Shape being edited. In MANUAL mode it only changes when a finished stroke passes
      * hasMinimalSize on finger up.
      */
     private PathInfo current;
     /**
      * Index of the handle hit on the last ACTION_DOWN, or -1. It is cleared on ACTION_UP, so
      * executeRotateHold only acts while the finger is down.
      */
     private int currentIntersectedRect = -1;
     /**
      * Last touch in the shape's unrotated frame while resizing or moving; the freehand
      * translation is measured from it.
      */
     private Point touchPoint;


    private MODE drawMode = MODE.MANUAL;

    /**
     * Editing states: a new outline is being drawn, the outline is finished and idle, a handle is
     * being dragged, or the whole outline is being dragged.
     */
    private final int STATE_GENERATING_RECT=1;
    private final int STATE_RECT_DONE=2;
    private final int STATE_RESIZING_RECT=3;
    private final int STATE_MOVING_RECT=4;


    /**
     * Freehand stroke being drawn in MANUAL mode. It becomes current once accepted, and
     * startNewDraw replaces it with a fresh PathInfo.
     */
    private PathInfo manualPath=null;
    /**
     * True once a MANUAL stroke has been accepted. setDrawMode resets it, which hides current in
     * onDraw while in MANUAL mode until a new stroke is accepted.
     */
    private boolean manualPathCreated = false;
    private int state = STATE_GENERATING_RECT;
    /**
     * Counts up to four move events; after that every move extends the path, as nothing here sets
     * it back to zero.
     */
    private int moveCount = 0;

    /**
     * Rotate icons, decoded on the first onDraw that paints handles and reused afterwards.
     */
    private Bitmap bmpRotateLeft,bmpRotateRight;




    private Point newRotatedPoint = null;
    /**
     * Raw screen touch position from the last event, not rotated. Resize offsets and the
     * bounding-box shift while moving are measured from it, and null means no gesture is under
     * way.
     */
    private Point normalTouchPoint = null;



    /**
     * Handle indices in the order generateEightRects builds them, going clockwise from the
     * top-left corner: 0 top-left, 1 top-center, 2 top-right, 3 right-center, 4 bottom-right, 5
     * bottom-center, 6 bottom-left, 7 left-center.
     */
    private final int RECT_SUPERIOR_ESQUERDO = 0;
    private final int RECT_SUPERIOR_CENTRO = 1;
    private final int RECT_SUPERIOR_DIREITO = 2;
    private final int RECT_CENTRO_ESQUERDO = 7;
    private final int RECT_CENTRO_DIREITA = 3;
    private final int RECT_INFERIOR_ESQUERDO = 6;
    private final int RECT_INFERIOR_CENTRO = 5;
    private final int RECT_INFERIOR_DIREITA = 4;

    /**
     * Latest point the stroke was extended to, read through getPontoLupa. Each touch event clears
     * it first, so it is non-null only right after a stroke update or the start of a new manual
     * stroke.
     */
    private PointF pontoLupa=null;


    public void setOneDp(Integer oneDp1) {
        this.oneDp = oneDp1;
    }


    /**
     * Extends the stroke in manualPath in MANUAL mode, otherwise the shape in current.
     */
    private void actionMoveCreateDraw(float mX, float mY) {

        if (getDrawMode()==MODE.MANUAL) {
            genericActionMove(manualPath,mX,mY);
        }else
        {
            genericActionMove(current,mX,mY);
        }
    }



    /**
     * Moves the edges tied to the dragged handle by the raw screen offset since the previous
     * event; mX and mY are not read. The top-left and top-right handles resize only freehand
     * shapes, because for RETANGULAR and CIRCLE they act as rotate buttons.
     */
    private void actionMoveResizeRect(float mX, float mY,float touchX, float touchY) {
        int offsetMovX =  (int)(touchX - normalTouchPoint.x) ;
        int offsetMovY =  (int)(touchY - normalTouchPoint.y);

        // Old bounds are kept so a step that shrinks the box too far can be undone, and so the
        // freehand scale can be computed.
        final int oldMinX = current.minX;
        final int oldMaxX = current.maxX;
        final int oldMinY = current.minY;
        final int oldMaxY = current.maxY;

        switch (currentIntersectedRect){
            case RECT_SUPERIOR_ESQUERDO :
                if (current.getPathType()!=MODE.RETANGULAR && current.getPathType()!=MODE.CIRCLE ) {
                    current.minX+=offsetMovX;
                    current.minY+=offsetMovY;
                }
                break;
            case RECT_INFERIOR_ESQUERDO :current.minX+=offsetMovX; current.maxY+=offsetMovY; break;
            case RECT_SUPERIOR_DIREITO :  if (current.getPathType()!=MODE.RETANGULAR && current.getPathType()!=MODE.CIRCLE ) { current.maxX+=offsetMovX;  current.minY+=offsetMovY; } break;
            case RECT_CENTRO_DIREITA :current.maxX+=offsetMovX; break;
            case RECT_INFERIOR_DIREITA : current.maxX+=offsetMovX; current.maxY+=offsetMovY; break;
            case RECT_INFERIOR_CENTRO :current.maxY+=offsetMovY; break;
            case RECT_SUPERIOR_CENTRO :current.minY+=offsetMovY; break;
            case RECT_CENTRO_ESQUERDO :current.minX+=offsetMovX; break;
            default:break;

        }

        /* evitando que o retangulo feche*/
        if ((current.minX+10)>current.maxX) {
            System.out.println("HandDrawView.actionMoveResizeRect TAMANHO INVALIDO X");
            current.minX = oldMinX;
            current.maxX=oldMaxX;
        }
        if ((current.minY+10)>current.maxY) {
            System.out.println("HandDrawView.actionMoveResizeRect TAMANHO INVALIDO Y");
            current.minY = oldMinY;
            current.maxY=oldMaxY;
        }

        // A freehand outline is rebuilt scaled to follow the new box. For example, a width going
        // from 100 to 120 gives sx = 1 - (100 - 120) / 120 ≈ 1.167.
        if (drawMode==MODE.MANUAL) {

            final float newWidth = current.maxX-current.minX;
            final float oldWidth = oldMaxX-oldMinX;
            final float sx = 1.0f - ((oldWidth-newWidth)/ newWidth);

            final float newHeight = current.maxY-current.minY;
            final float oldHeight = oldMaxY-oldMinY;
            final float sy = 1.0f - ((oldHeight-newHeight)/newHeight);

            current.recreateManualPathScale(sx,sy);
        }



        current.recreatePath();



    }

    /**
     * Both paints dash with the same on/off length, but the white one starts half a period later.
     * White dashes therefore fill the black gaps, keeping the outline visible on light and dark
     * images. onDraw later replaces the stroke width.
     */
    private PathInfo createNewPathInfo() {


        Paint p1;
        p1 = new Paint();
        p1.setAntiAlias(true);
        p1.setStyle(Paint.Style.STROKE);
        p1.setColor(Color.BLACK);
        p1.setStrokeWidth(oneDp*15);
        float[] filosLinha = { oneDp*20, oneDp*20};
        PathEffect pathEffect = new DashPathEffect(filosLinha, 0);
        p1.setPathEffect(pathEffect);


        Paint p2;
        p2 = new Paint();
        p2.setAntiAlias(true);
        p2.setStyle(Paint.Style.STROKE);
        p2.setColor(Color.WHITE);

        p2.setStrokeWidth(oneDp*15);
        filosLinha = new float[]{ oneDp*20, oneDp*20};
        pathEffect = new DashPathEffect(filosLinha, filosLinha[0]);
        p2.setPathEffect(pathEffect);

        return new PathInfo(new Path(),p1,p2,drawCount,drawMode);

    }

    public double intersects(float x, float y, short position){
        return 0;
    }



    /**
     * Square of half-side s centered on (x, y).
     */
    private Rect fromPoint(int x,int y, int s) {
        return new Rect(x-s,y-s,x+s,y+s);
    }



    /**
     * Handle half-size is a twentieth of the larger side, by integer division. A 200 by 100 box
     * gives s = max(10, 5) = 10, so each handle is a 20-pixel square centered on a corner or edge
     * midpoint.
     */
    private List<Rect> generateEightRects(PathInfo path) {
        int s = Math.max( (path.maxX-path.minX)/20,(path.maxY-path.minY)/20);
        List<Rect> eightRects = new ArrayList<Rect>();

        eightRects.add(fromPoint(path.minX,path.minY,s));
        eightRects.add(fromPoint((path.maxX+path.minX)/2,path.minY,s));
        eightRects.add(fromPoint(path.maxX,path.minY,s));
        eightRects.add(fromPoint(path.maxX,(path.minY+path.maxY)/2,s));
        eightRects.add(fromPoint(path.maxX,path.maxY,s));
        eightRects.add(fromPoint((path.maxX+path.minX)/2,path.maxY,s));
        eightRects.add(fromPoint(path.minX,path.maxY,s));
        eightRects.add(fromPoint(path.minX,(path.minY+path.maxY)/2,s));


        return eightRects;

    }

    /**
     * While the path has no last touch, the event only records the start point. Later moves are
     * skipped until moveCount passes 3; after that each move extends the path and becomes the
     * point exposed by getPontoLupa. The last touch is updated either way.
     */
    private void genericActionMove(PathInfo path,float mX, float mY) {

        if (path!=null && (path.getTouchLastX() == null || path.getTouchLastY() == null)) {
            setStartPoint(mX, mY, path);
        } else {
            if (moveCount <= 3) {
                moveCount++;
            } else {
                path.updatePath(mX, mY);
                pontoLupa=new PointF(mX,mY);
            }
            path.setTouchLastX(mX);
            path.setTouchLastY(mY);
        }
    }

    /**
     * Returns the handle whose center is nearest the touch, within 0.85 of a handle's width, or
     * -1. With s = 10 the handles are 20 wide, so a touch must lie within 17 pixels of a handle
     * center.
     */
    private int getIntersectedRect(int x, int y) {
        List<Rect> eightRects = generateEightRects(current);
        double menorDistancia = Double.MAX_VALUE;
        int menorRect = -1;
        double distance ;
        Rect rect;

        int borderRange = eightRects.get(0).right-eightRects.get(0).left;
        // raio de toque em volta de cada marcador
        double d = borderRange * 0.85;

        for (int i = 0; i < eightRects.size(); i++) {
            rect = eightRects.get(i);
            distance = MathUtil.distance(rect.centerX(),rect.centerY(), x,y);


            if (distance < d && distance<menorDistancia) {
                menorRect= i;
                menorDistancia = distance;
            }
        }
        return menorRect;


    }






    /**
     * Overlap test on closed intervals, so rectangles that only share an edge count as
     * intersecting.
     */
    public static boolean intersects(RectF a, RectF b){
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
    }

    private void setStartPoint( float mX, float mY,PathInfo path) {
        if (path!=null) {
            path.setTouchLastX(mX);
            path.setTouchLastY(mY);
            path.setTouchStartX(mX);
            path.setTouchStartY(mY);
        }
    }

    /**
     * Begins a fresh outline at the touch by clearing the path and moving the pen to the start
     * point; path must not be null.
     */
    private void updateMouseDown(float mX, float mY, PathInfo path) {

        setStartPoint(mX,mY,path);
        path.getPath().reset();
        path.getPath().moveTo(mX, mY);
    }

    /**
     * In MANUAL mode current is left as it is and a new stroke starts in manualPath, which
     * replaces current only when accepted on finger up. Other modes replace current directly and
     * drop any stroke.
     */
    public void startNewDraw() {

        drawCount++;
        state = STATE_GENERATING_RECT;
        if (getDrawMode()==MODE.MANUAL) {
            manualPath = createNewPathInfo();

        }else
        {
            current = createNewPathInfo();
            manualPath=null;
        }
    }


    /**
     * Marks the current shape as finished so its handles show and touches edit it; current must
     * already exist.
     */
    public void endCustomPath()
    {
        state = STATE_RECT_DONE;
        current.recreatePath();
    }

    public Rect getPathBitmapBounds() {
        return current.getPathBounds();
    }

    public Path getPath() {
        return current.getPath();
    }

    public MODE getDrawMode() {
        return drawMode;
    }

    /**
     * Only records the mode and clears the accepted-stroke flag; startNewDraw must follow to
     * create a PathInfo of the new kind.
     */
    public void setDrawMode(MODE drawMode) {
        System.out.println("HandDrawView.setDrawMode "+drawMode);
        this.drawMode = drawMode;
        manualPathCreated=false;


    }


    /**
     * The canvas is rotated by the shape's angle around its box center before painting, and the
     * opposite rotation at the end undoes it.
     */
    public void onDraw(Canvas canvas,Context context,float zoom) {
        // Until a MANUAL stroke is accepted there is no current shape, only the stroke being drawn.
        PathInfo current = this.current != null ? this.current : manualPath;
        if (current == null) return;
        canvas.rotate(current.getRotate(),(current.maxX+current.minX)/2,(current.maxY+current.minY)/2);
        // Dividing the width by zoom keeps the outline the same on-screen thickness on a scaled
        // canvas; for example, a width of 4 at zoom 2 becomes 2.
        float dp = ActivityHelper.getDp(context.getResources(),2.0f);
        current.getP1().setStrokeWidth(dp/zoom );
        current.getP2().setStrokeWidth(dp/zoom );



        boolean drawNormal = true;
        // While a freehand stroke is being drawn, only that stroke is painted, not the previous
        // shape.
        if (manualPath != null && manualPath.getPath() != null && getDrawMode() == MODE.MANUAL && state==STATE_GENERATING_RECT){
            System.out.println("HandDrawView.onDraw drawManual");
            manualPath.getP1().setStrokeWidth(dp / zoom);
            manualPath.getP2().setStrokeWidth(dp / zoom);
            canvas.drawPath(manualPath.getPath(), manualPath.getP1());
            canvas.drawPath(manualPath.getPath(), manualPath.getP2());
        }else
        if (current.getPath()!=null)
        {
            // The condition reduces to MANUAL mode with no accepted stroke, in which case neither
            // the outline nor its handles are drawn.
            if (getDrawMode()==MODE.MANUAL && (getDrawMode()!=MODE.MANUAL || !manualPathCreated))
            {
                drawNormal = false;
            }else
            {
                canvas.drawPath(current.getPath(), current.getP1());
                canvas.drawPath(current.getPath(), current.getP2());
            }

        }
        // Handles appear only after the outline is finished.
        if (state != STATE_GENERATING_RECT && drawNormal) {


            Paint p1,p2;
            p1 = new Paint();
            p1.setStyle(Paint.Style.FILL);
            p1.setColor(Color.BLACK);

            p2 = new Paint();

            p2.setStyle(Paint.Style.STROKE);

            p2.setColor(Color.WHITE);
            p2.setStrokeWidth((oneDp*4.5f)/zoom);

            List<Rect> eightRects = generateEightRects(current);

            if (bmpRotateLeft==null)
            {
                bmpRotateLeft = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_rotate_left);
            }

            if (bmpRotateRight==null)
            {
                bmpRotateRight = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_rotate_right);
            }



            Rect rect;
            // Padding added on every side of each rotate icon, so it is drawn larger than the
            // handle square.
            int dez = oneDp *5 ;
            for (int i = 0; i < eightRects.size(); i++) {
                rect =  eightRects.get(i);
                // Outline width is a tenth of the handle side, replacing the zoom-based width set
                // above.
                int dimensao = Math.min(rect.width(),rect.height())/10;
                p2.setStrokeWidth(dimensao);
                // Freehand shapes get eight square handles; rectangle and circle shapes show
                // rotate icons at indices 0 and 2 and squares elsewhere.
                if (current.getPathType()!=MODE.RETANGULAR && current.getPathType()!=MODE.CIRCLE ) {
                    canvas.drawRect(rect, p1);
                    canvas.drawRect(rect, p2);
                }else
                    if (i == RECT_SUPERIOR_ESQUERDO) {
                        canvas.drawBitmap(bmpRotateLeft,new Rect(0,0,bmpRotateLeft.getWidth(),bmpRotateLeft.getHeight()),
                                new Rect((rect.left-dez),(rect.top-dez),(rect.right+dez),(rect.bottom+dez)),null);
                    }else
                if (i == RECT_SUPERIOR_DIREITO) {
                    canvas.drawBitmap(bmpRotateRight,new Rect(0,0,bmpRotateRight.getWidth(),bmpRotateRight.getHeight()),new Rect((rect.left-dez),(rect.top-dez),(rect.right+dez),(rect.bottom+dez)),null);

                }
                else {
                    canvas.drawRect(rect, p1);
                    canvas.drawRect(rect, p2);
                }

            }



        }

        canvas.rotate(-current.getRotate(),(current.maxX+current.minX)/2,(current.maxY+current.minY)/2);


    }

    public RectF getScreenPosition() {
        return null;
    }

    /**
     * Returns false only for an ACTION_MOVE that arrives while the finished outline is idle and a
     * raw reference point exists; every other path returns true.
     */
    public boolean onTouchEvent(MotionEvent event,float zoom) {
        float mX = event.getX();
        float mY = event.getY();
        pontoLupa=null;
        // Outside the generating state, the touch is mapped through the shape's rotation around
        // its box center, so handle and inside tests see it in the unrotated frame used by
        // generateEightRects.
        if (state!=STATE_GENERATING_RECT)
        {
            if (current==null)

            {
                System.out.println("HandDrawView.onTouchEvent evitando crash");
                return true;
            }
            int centerX = (current.maxX+current.minX)/2;
            int centerY = (current.maxY+current.minY)/2;

            newRotatedPoint = GeometryUtil.rotate(new Point(centerX,centerY),new Point((int)mX,(int)mY),Math.toRadians(current.getRotate()));
            mX = newRotatedPoint.x;
            mY = newRotatedPoint.y;
        }

        PathInfo workingPath = current;

        // Freehand edits act on the stroke whenever one exists.
        if (getDrawMode()==MODE.MANUAL  && manualPath!=null)
            workingPath = manualPath;


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("HandDrawView.onTouchEvent() ACTION_DOWN");


                if (state==STATE_GENERATING_RECT ) {
                    updateMouseDown(mX, mY, workingPath);
                }else
                    if (state == STATE_RECT_DONE)
                    {
                        // Handle hits take precedence over a touch inside the outline. In MANUAL
                        // mode, a touch on neither grabs the previously accepted shape if it falls
                        // inside it, or else starts a new stroke.
                        currentIntersectedRect = getIntersectedRect((int) mX, (int) mY);
                        if (currentIntersectedRect != -1) {
                            state = STATE_RESIZING_RECT;
                            touchPoint = new Point((int) mX,(int) mY);
                            System.out.println("HandDrawView.onTouchEvent RESIZE RECT");

                        } else if (workingPath.intersects(mX,mY)){
                            state = STATE_MOVING_RECT;
                            touchPoint = new Point((int) mX,(int) mY);
                            System.out.println("HandDrawView.onTouchEvent STATE_MOVING_RECT");

                            System.out.println("HandDrawView.onTouchEvent STATE_MOVING_RECT workingPath : "+workingPath.getPathBounds().width()+" x "+workingPath.getPathBounds().height());



                        }else
                            if (workingPath!=null && workingPath.getPathType()==MODE.MANUAL) {

                            if (manualPathCreated && current.intersects(mX,mY))

                            {
                                state = STATE_MOVING_RECT;
                                touchPoint = new Point((int) mX,(int) mY);
                                System.out.println("HandDrawView.onTouchEvent STATE_MOVING_RECT path anterior");
                            }else {
                                System.out.println("HandDrawView.onTouchEvent START_MANUAL_MODE workingPath : "+workingPath.getPathBounds().width()+" x "+workingPath.getPathBounds().height());

                                startNewDraw();
                                updateMouseDown(mX, mY, manualPath);
                                pontoLupa=new PointF(mX,mY);

                            }

                        }
                    }

                // The raw screen position, not the rotated one, is the reference for the next
                // move's offsets.
                normalTouchPoint = new Point((int) event.getX(),(int) event.getY());


                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down only records the reference point.
                if (normalTouchPoint==null)
                normalTouchPoint = new Point((int) event.getX(),(int) event.getY());
                else
                {
                    if (state==STATE_GENERATING_RECT) {
                        actionMoveCreateDraw(mX, mY);
                    } else if (state==STATE_RESIZING_RECT) {
                        actionMoveResizeRect(mX, mY, event.getX(), event.getY());
                        touchPoint.x = (int) mX;
                        touchPoint.y = (int) mY;
                    }else
                        if (state==STATE_MOVING_RECT)
                        {
                            float offsetMovX;
                            float offsetMovY;
                            // If the stroke was too small to be accepted, the drag applies to the
                            // previous shape in current instead.
                            if (manualPath!=null && !manualPath.hasMinimalSize()) {
                                workingPath = current;
                            }

                            // The bounding box shifts by the raw screen delta, each sum cast back
                            // to int, while a freehand outline is translated by the delta in the
                            // unrotated frame.
                            offsetMovX = event.getX()-normalTouchPoint.x ;
                            offsetMovY = event.getY()-normalTouchPoint.y ;
                            workingPath.minX += offsetMovX;
                            workingPath.maxX += offsetMovX;
                            workingPath.minY += offsetMovY;
                            workingPath.maxY += offsetMovY;

                            offsetMovX = mX - touchPoint.x;
                            offsetMovY = mY - touchPoint.y;


                            if (drawMode==MODE.MANUAL) {
                                workingPath.recreateManualPathTranslate((int) offsetMovX, (int) offsetMovY);
                            }

                            workingPath.recreatePath();
                            touchPoint.x = (int) mX;
                            touchPoint.y = (int) mY;

                        }else return false;
                    // Each handled move resets the raw reference, so offsets are per event rather
                    // than measured from the down.
                    normalTouchPoint = new Point((int) event.getX(),(int) event.getY());
                }


                break;
            case MotionEvent.ACTION_UP:

                // Finger up closes the stroke. It becomes current only if it is large enough;
                // otherwise the previous shape stays current, but the state still becomes
                // finished.
                if (state==STATE_GENERATING_RECT)
                {

                    if (manualPath !=null)
                    {
                        manualPath.getPath().close();
                        manualPath.updateRegion();
                        if (manualPath.hasMinimalSize()) {

                            state = STATE_RECT_DONE;
                            current = manualPath;
                            manualPathCreated = true;
                            System.out.println("HandDrawView.onTouchEvent STATE_RECT_DONE");
                        } else {
                            System.out.println("HandDrawView.onTouchEvent EVITANDO CRASH");
                            state = STATE_RECT_DONE;
                        }
                    }
                }else if (state == STATE_RESIZING_RECT)
                {
                    state = STATE_RECT_DONE;
                }else if (state == STATE_MOVING_RECT)
                {
                    state = STATE_RECT_DONE;
                }
                // Clearing these ends the gesture: the next move needs a new reference and
                // executeRotateHold stops rotating.
                normalTouchPoint = null;
                currentIntersectedRect = -1;



                break;
            default:
                break;

        }
        return true;
    }


    /**
     * Rotates the shape while the top-left or top-right handle is held, outside MANUAL mode, and
     * returns whether a rotation step happened.
     */
    public boolean executeRotateHold() {
        if (currentIntersectedRect == RECT_SUPERIOR_ESQUERDO && getDrawMode()!=MODE.MANUAL) {
            current.rotateLeft();
            return true;
        }
        if (currentIntersectedRect == RECT_SUPERIOR_DIREITO && getDrawMode()!=MODE.MANUAL) {
            current.rotateRight();
            return true;
        }

        return false;
    }


    public void toogleColor() {
        if (current!=null)
        current.toogleColor();
    }

    public PathInfo getCurrent() {
        return current;
    }

    /**
     * In MANUAL mode a cut needs a stroke. A large enough latest stroke also needs an accepted
     * stroke and a current that passes hasMinimalSize; a small one falls back to whether any
     * stroke was accepted. Other modes are always valid.
     */
    public boolean isValidCut() {
        if (drawMode==MODE.MANUAL)
        {
            if (manualPath==null)
                return false;
            if (manualPath.hasMinimalSize())
            {
                return manualPathCreated && current.hasMinimalSize();
            }
            return manualPathCreated;
        }
        return true;
    }

    /**
     * True from the moment an outline is finished, through resizing and moving.
     */
    public boolean isClosed() {
        return (state!=STATE_GENERATING_RECT);

    }

    public PointF getPontoLupa() {

        return pontoLupa;
    }

    public boolean isSelected() {

        return false;
    }
}
