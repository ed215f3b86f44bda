/*
 * Holds dimension resource ids, not pixel values; a Resources lookup turns them into sizes.
 */
package res

import com.dalneren.cut.paste.photo.R

/** Dimension ids read by the sticker pack screen, the picture grid (ImagesFragment) and views.OptionSeekBar. */
object DimenResources {
    val SPACING = R.dimen.sticker_grid_spacing
    val imageSpacing = R.dimen.image_spacing
    val offset = R.dimen.seek_preview_offset
}
