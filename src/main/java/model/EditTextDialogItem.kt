package model

/** The string resources (and the starting text) an EditTextDialog shows. */
data class EditTextDialogItem(val title: Int, val hint: Int, val value: String?, val button: Int)
