/*
 * Home screen events: the recent packs and works to show, a reload, and a request to delete one
 * cut image.
 */
package event

import model.CutImage
import model.RecentWork
import model.StickerPack

sealed class HomeEvent {
    data class Recents(val stickerPacks: List<StickerPack>, val works: List<RecentWork>) : HomeEvent()
    object Reload : HomeEvent()
    data class DeleteRequest(val imageFile: CutImage) : HomeEvent()
}
