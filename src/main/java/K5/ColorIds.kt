package K5

import com.dalneren.cut.paste.photo.R

/** Colour ids read by views.EditionView and views.CustomSeekBar. */
object ColorIds {
    @JvmField val SELECTION_COLOR = R.color.selection
    @JvmField val marker = R.color.seek_marker
    @JvmField val markerStroke = R.color.seek_marker_stroke
}
