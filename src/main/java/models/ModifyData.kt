/*
 * Undo entries of two kinds: a FloodErase keeps a whole Bitmap, where a PathEntry keeps only a
 * stroke.
 */
package models

import android.graphics.Bitmap

/** One undo step of views.ModifyView: a whole mask after an automatic erase, or a stroke. */
sealed class ModifyData {
    data class FloodErase(val bitmap: Bitmap) : ModifyData()
    data class PathEntry(val path: BrushPath) : ModifyData()
}
