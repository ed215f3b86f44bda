package res

import com.dalneren.cut.paste.photo.R

object Dimen {
    val imageSpacing = R.dimen.image_spacing
}
