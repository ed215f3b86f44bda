/*
 * Sealed, so a when over these events must handle each one; NavigateUp carries no data and is a
 * single shared object.
 */
package event

import feature.StickerFeature
import items.PackSummary
import items.StickerListItem
import model.Sticker

/** What the pack detail screen is told to show or do. */
sealed class StickerPackEvent {
    data class Loaded(val items: List<StickerListItem>) : StickerPackEvent()
    object NavigateUp : StickerPackEvent()
    /**
     * MoveRequest and DuplicateRequest carry the packs to choose from, together with the sticker
     * to move or copy.
     */
    data class MoveRequest(val packs: ArrayList<PackSummary>, val sticker: Sticker) : StickerPackEvent()
    data class DuplicateRequest(val packs: ArrayList<PackSummary>, val sticker: Sticker) : StickerPackEvent()
    /**
     * ShowMessage holds finished text, not a resource id.
     */
    data class ShowMessage(val message: String) : StickerPackEvent()
    /** text: the other pack's name, for move and duplicate. */
    data class FeatureResult(val feature: StickerFeature, val text: String?) : StickerPackEvent()
    /** Add the pack (identifier, name) through the chooser. */
    data class LaunchChooser(val identifier: String, val name: String?) : StickerPackEvent()
    /** Add the pack (identifier, name) through the one app installed (packageName). */
    data class LaunchSpecificPackage(val identifier: String, val name: String?, val packageName: String) : StickerPackEvent()
}
