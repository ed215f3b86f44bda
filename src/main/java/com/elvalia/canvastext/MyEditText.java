/*
 * A text field that, when Back arrives before the input method sees it, hides the soft keyboard
 * for this window.
 */
package com.elvalia.canvastext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText
{
    Context context;
    public MyEditText(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
    }
    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            InputMethodManager imm =
                (InputMethodManager)context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Returning false leaves Back unconsumed, so the input method and the normal key handling
        // still receive it after the hide request.
        return false;
    }
}
