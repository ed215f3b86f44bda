package model

/** An entry of a picture grid. */
sealed class CutItem
