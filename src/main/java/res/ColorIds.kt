/*
 * Names the app's colour resource ids in one Kotlin object. The @JvmField entries are plain static
 * fields for Java callers, such as ColorIds.SELECTION_COLOR; the rest are read through getters.
 */
package res

import com.dalneren.cut.paste.photo.R

/** Colour ids read by views.OptionItemView, views.ModifyView, views.EditionView, views.CustomSeekBar and the sticker screens. */
object ColorIds {
    val mask_overlay = R.color.mask_overlay
    val option_selected = R.color.option_selected
    val option_default = R.color.option_default
    val option_selected_dimmed = R.color.option_selected_dimmed
    val option_dimmed = R.color.option_dimmed
    val red = R.color.red
    @JvmField val SELECTION_COLOR = R.color.selection
    @JvmField val marker = R.color.seek_marker
    @JvmField val markerStroke = R.color.seek_marker_stroke
}
