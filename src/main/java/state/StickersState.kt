package state

import model.StickerPack

/** The sticker packs screen's list. */
sealed class StickersState {
    object Loading : StickersState()
    data class Success(val stickerPacks: List<StickerPack>) : StickersState()
}
