package model

/** The string resources a ConfirmDialog shows. */
data class ConfirmDialogItem(val title: Int, val message: Int, val primaryButton: Int, val secondaryButton: Int)
