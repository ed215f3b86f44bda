package state

import textstyle.Alignment
import textstyle.TextColor
import textstyle.TextStyle
import model.FontItem
import android.graphics.Color
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A text of the modify screen as the text editor (views.AddTextControllerView) makes it; a null id
 * marks a text not yet on the result.
 */
@Parcelize
data class TextItem(
    val id: Int? = null,
    val text: String = "",
    val textColor: TextColor = TextColor.WHITE,
    val contrastColor: Int = Color.BLACK,
    val backgroundColor: Int = 0,
    val font: FontItem? = null,
    val alignment: Alignment = Alignment.CENTER,
    val style: TextStyle = TextStyle.NORMAL
) : Parcelable
