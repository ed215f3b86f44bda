package utils

import model.BrushMode

/** The selection tools the cut screen offers for a picked picture. */
object ImageListProvider {

    fun getImageList(): ArrayList<BrushMode> = arrayListOf(
        BrushMode.FREEHAND, BrushMode.SMART, BrushMode.RECTANGLE,
        BrushMode.ELLIPSE, BrushMode.CIRCLE, BrushMode.ERASER, BrushMode.BRUSH
    )
}
