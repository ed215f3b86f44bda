/*
 * Holds integer resource ids for the base and maximum brush, not the sizes themselves.
 */
package res

import com.dalneren.cut.paste.photo.R

/** Brush sizes of views.ModifyView. */
object IntegerIds {
    val brush_size_base = R.integer.brush_size_base
    val brush_size_max = R.integer.brush_size_max
}
