package res

import com.dalneren.cut.paste.photo.R

object DimenResources {
    val SPACING = R.dimen.sticker_grid_spacing
}
