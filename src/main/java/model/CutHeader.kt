package model

/** A title row of a picture grid that spans the whole row, such as the day a group of works was saved. */
data class CutHeader(val title: String) : CutItem()
