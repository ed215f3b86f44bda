package colorpalette

import textstyle.TextColor

/** A swatch of the text colours list; the highlighted one is the text's colour. */
data class ColorItem(val color: TextColor = TextColor.WHITE, val isHighlighted: Boolean = false)
