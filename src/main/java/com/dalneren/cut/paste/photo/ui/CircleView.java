/*
 * Draws a filled white circle centred in the view, sized from the view width and the value set
 * through setRadius.
 */
package com.dalneren.cut.paste.photo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private float radius = 0.5f;
    private Paint paint = null;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is created on the first draw and reused after that.
        if(paint == null){
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
        }
        float centerX = this.getMeasuredWidth()/2f; //se quadrado , entao largura/altura iguais
        float centerY = this.getMeasuredHeight()/2f; //se quadrado , entao largura/altura iguais
        int maxFigureSize = this.getMeasuredWidth();
        // The radius is half the width, truncated by integer division, times radius*7. A width of
        // 101 with radius 0.1 gives 50*0.7 = 35 px.
        canvas.drawCircle(centerX, centerY, ((maxFigureSize/2) * (radius * 7)), paint);
    }

    /**
     * Invalidating makes the next frame draw at the new size.
     */
    public void setRadius(float radius){
        this.radius = radius;
        invalidate();
    }
}
