/*
 * Builds a new list on every call, one unhighlighted item per TextColor value.
 */
package colorpalette

import textstyle.TextColor

/** The text colours, in the order the colour list shows them. */
object ColorPalette {
    fun colors(): List<ColorItem> = TextColor.values().map { ColorItem(it) }
}
