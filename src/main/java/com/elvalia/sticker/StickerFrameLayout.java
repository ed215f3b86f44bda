/*
 * Sends each touch gesture to one StickerView child. On press it picks the best-scoring child at
 * the point, deselects the others and stores the winner in selectedIndex and selectedView. Later
 * moves and releases go to that child, and the final release clears both fields. Every child is
 * cast to StickerView.
 */
package com.elvalia.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class StickerFrameLayout extends FrameLayout {
    int selectedIndex = -1;
    StickerView selectedView = null;
    public StickerFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }


    // Index of the child with the highest hit score at the point, or -1
    private int findChildIndexAt(float x, float y){
        int res = -1;

        int childs = getChildCount();
        if (childs > 0) {
            // best starts at -1, so a child wins only with a score above -1, and a tie keeps the
            // lower index; scores 0.2, 0.5, 0.5 give index 1.
            float best = -1;
            for (int i = 0; i < getChildCount(); i++) {
                StickerView stick = (StickerView) getChildAt(i);
                float score = stick.getHitScore(x, y);
                if (score > best) {
                    best = score;
                    res = i;
                }
            }
        }
        return res;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so secondary-pointer events match the plain action
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x, y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                x = event.getX();
                y = event.getY();

                selectedIndex = findChildIndexAt(x, y);
                if(selectedIndex >= 0) {
                    if (getChildCount() > 0) {

                        for (int i = 0; i < getChildCount(); i++) {
                            if (i != selectedIndex)
                                ((StickerView) getChildAt(i)).setDecorateViewSelected(false);

                        }
                    }


                    selectedView = ((StickerView) getChildAt(selectedIndex));
                    selectedView.startTouch(x, y);
                    selectedView.dispatchTouchEvent(event);
                }

                // True claims the gesture so later events come here; a miss returns false and the
                // rest of the gesture is not delivered to this layout.
                if(selectedIndex>=0)
                    return true;
                else
                    return false;

            case MotionEvent.ACTION_MOVE:
                if(selectedView!=null)
                    selectedView.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if(selectedView!=null)
                    selectedView.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                if(selectedView!=null)
                    selectedView.dispatchTouchEvent(event);
                selectedView = null;
                selectedIndex = -1;
                return false;
        }
        // Other actions are not forwarded; the result only tells whether a sticker is held.
        if(selectedIndex >=0 ) {
            return true;
        }else
            return false;
    }
}
