package events

/** How many steps the erase canvas can undo and redo. */
data class ViewportState(val undo: Int, val redo: Int)
