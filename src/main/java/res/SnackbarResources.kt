/*
 * Maps each sticker action (delete, move, duplicate) to its own colour resource id.
 */
package res

import com.dalneren.cut.paste.photo.R

/** The background colours of the pack screen's messages, one per sticker action. */
object SnackbarResources {
    val DELETE_STYLE = R.color.snackbar_delete
    val MOVE_STYLE = R.color.snackbar_move
    val DUPLICATE_STYLE = R.color.snackbar_duplicate
}
