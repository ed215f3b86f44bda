/*
 * Names drawable ids for the option icons; ic_gallery points at the ic_folder drawable, not at one
 * named ic_gallery.
 */
package res

import com.dalneren.cut.paste.photo.R

/** The sticker screens' option icons. */
object IconIds {
    val ic_camera = R.drawable.ic_camera
    val ic_gallery = R.drawable.ic_folder
    val ic_edit = R.drawable.ic_edit
    val ic_rename = R.drawable.ic_rename
    val ic_author = R.drawable.ic_author
    val ic_remove = R.drawable.ic_remove
}
