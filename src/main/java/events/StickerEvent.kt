/*
 * Sealed, so a when must handle both outcomes; Done names the picture's uri and the pack that now
 * holds it.
 */
package events

import android.net.Uri
import items.StickerItem

/** What the sticker cut screen is told: the sticker is in its pack, or which pack it goes to. */
sealed class StickerEvent {
    data class Done(val uri: Uri, val packId: String) : StickerEvent()
    /** Choose a pack among packs (packId: the one the cut started from, "" for none) for the picture at uri. */
    data class Duplicate(val packs: ArrayList<StickerItem>, val packId: String, val uri: Uri?) : StickerEvent()
}
