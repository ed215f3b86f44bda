package a6

import T5.FontItem
import Q5.TextColor
import android.content.Context
import colorpalette.ColorItem

/** The text colours, in the order the colour list shows them. */
object ColorPalette {
    fun colors(): List<ColorItem> = TextColor.values().map { ColorItem(it) }
}

/** The fonts under the app's assets/fonts, by file name. */
object FontRepository {
    fun fonts(context: Context): List<FontItem> =
        (context.assets.list("fonts") ?: emptyArray()).sorted().map { FontItem("fonts/$it") }
}
