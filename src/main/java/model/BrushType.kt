package model

/** What a stroke on the mask canvas (views.ModifyView) does: paint, clear, clear at an offset, or erase automatically. */
enum class BrushType { PAINT, CLEAR, OFFSET, AUTO }
