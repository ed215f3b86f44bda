package resources

import com.dalneren.cut.paste.photo.R

/** Dimension ids read by views.OptionSeekBar. */
object DimenRes {
    val offset = R.dimen.seek_preview_offset
}
