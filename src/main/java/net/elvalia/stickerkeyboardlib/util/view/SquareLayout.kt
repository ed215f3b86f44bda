package net.elvalia.stickerkeyboardlib.util.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // The width spec is used for both dimensions to keep the layout square.
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // The parent's height constraint is ignored, so a wide square can be taller than a short
        // parent.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
