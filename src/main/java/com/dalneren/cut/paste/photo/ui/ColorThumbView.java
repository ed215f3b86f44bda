/*
 * An image view that, once setColor has been called, paints a bar in that color over the image
 * across the bottom tenth of its height.
 */
package com.dalneren.cut.paste.photo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorThumbView extends AppCompatImageView {

    /**
     * Stays false until setColor is called, so the default yellow paint is never drawn.
     */
    private boolean TEM_COR = false;
    private Paint paint;

    public ColorThumbView(Context context) {
        super(context);
        init();
    }

    public ColorThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.YELLOW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super places the bar on top of the image.
        super.draw(canvas);
        if(TEM_COR) {
            // A height of 50 gives a top edge of (int)(50 - 5.0) = 45, so the bar covers rows 45
            // to 50.
            canvas.drawRect(0, (int)(this.getMeasuredHeight() - (this.getMeasuredHeight()/10.0)), this.getMeasuredWidth(), this.getMeasuredHeight(), paint);
        }
    }

    public void setColor(int color){
        if(paint != null) {
            paint.setColor(color);
        }
        TEM_COR = true;
        invalidate();
    }
}
