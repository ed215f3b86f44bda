package selection

/** One tab of a FastSelectionTabView: its icon, and the key that tells it from other tabs with the same icon. */
data class SelectionItem(val iconRes: Int, val key: String)
