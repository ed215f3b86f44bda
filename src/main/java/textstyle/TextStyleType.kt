package textstyle

/** How views.StrokedEditText draws its text: plain or with an outer stroke. */
enum class TextStyleType { NORMAL, OUTER_STROKE }
