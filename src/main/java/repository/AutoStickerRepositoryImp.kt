package repository

import entity.Sticker
import entity.StickerPack

import com.dalneren.cut.paste.photo.db.StickerDatabase

/**
 * The sticker packs and their stickers, read and written through the two DAOs. Every method blocks,
 * so call them off the main thread.
 */
class AutoStickerRepositoryImp(private val database: StickerDatabase) {

    /**
     * Newest createdDate first.
     */
    fun getStickerPacks(): List<StickerPack> {
        return database.packDao().getStickerPacks()
    }

    /**
     * Null when no pack has this identifier.
     */
    fun getStickerPack(identifier: String): StickerPack? {
        return database.packDao().getStickerPack(identifier)
    }

    /**
     * Ordered by position.
     */
    fun getStickers(identifier: String): List<Sticker> {
        return database.stickerDao().getStickersForPack(identifier)
    }

    /**
     * Throws if a pack with the same identifier exists.
     */
    fun insertStickerPack(stickerPack: StickerPack) {
        database.packDao().insertStickerPack(stickerPack)
    }
}
