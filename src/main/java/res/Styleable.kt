package res

import com.dalneren.cut.paste.photo.R

/** The attributes of views.OptionItemView. */
object Styleable {
    val OptionItemView = R.styleable.OptionItemView
    val OptionItemView_icon = R.styleable.OptionItemView_icon
    val OptionItemView_title = R.styleable.OptionItemView_title
    val OptionItemView_selected = R.styleable.OptionItemView_selected
}
