package feature

/** What was done to a sticker of the pack screen. */
enum class StickerFeature { DELETE, MOVE, DUPLICATE }
