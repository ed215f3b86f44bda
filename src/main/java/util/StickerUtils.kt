package util

import entity.Sticker

/** What the provider hands WhatsApp of a pack's stickers. */
object StickerUtils {

    /** A pack's stickers as WhatsApp takes them: each file once, at most 30. */
    fun filterStickers(stickers: List<Sticker>): List<Sticker> =
        stickers.distinctBy { it.imageFileName }.take(30)
}
