package res

import com.dalneren.cut.paste.photo.R

/** Colour ids the views read: the tool buttons' tints. */
object ColorIds {
    val option_selected = R.color.option_selected
    val option_default = R.color.option_default
    val option_selected_dimmed = R.color.option_selected_dimmed
    val option_dimmed = R.color.option_dimmed
}
