/*
 * Sealed, so a grid adapter can pick a view type per row with an exhaustive when; the header's
 * fields live in PackDetails.
 */
package items

import android.net.Uri
import model.Sticker

/** A row of a pack's sticker grid: the pack's header, a sticker, or an empty slot for a new one. */
sealed class StickerListItem {
    data class PackInfo(val details: PackDetails) : StickerListItem()
    data class StickerEntry(val sticker: Sticker) : StickerListItem()
    data class EmptySlot(val position: Int) : StickerListItem()
}

/** The header of a pack's grid. */
data class PackDetails(val identifier: String, val title: String, val author: String, val tray: Uri?, val stickerCount: Int)
