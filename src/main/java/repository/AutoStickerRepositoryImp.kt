/*
 * Wraps the pack and sticker DAOs of StickerDatabase behind one repository. Packs are read,
 * created, renamed, flagged as changed and deleted by identifier. Stickers are listed per pack and
 * inserted or removed one at a time. createStickerPack builds on insertStickerPack, and
 * deleteStickerPack clears a pack's sticker rows before the pack's own row.
 */
package repository

import entity.Sticker
import entity.StickerPack

import com.dalneren.cut.paste.photo.db.StickerDatabase

import java.util.UUID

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

    /**
     * A new empty pack (no tray image yet), newest of all; returns its identifier.
     */
    fun createStickerPack(name: String, publisher: String): String {
        // A random UUID string, so a new pack practically never clashes with an existing
        // identifier and the insert does not throw.
        val identifier = UUID.randomUUID().toString()
        // createdDate is the current time in milliseconds, which is why getStickerPacks lists the
        // new pack first. The tray image stays null until imagesChanged is given a file.
        insertStickerPack(StickerPack(identifier, name, publisher, null, 1, System.currentTimeMillis()))
        return identifier
    }

    fun updatePackName(identifier: String, name: String) = database.packDao().updateName(identifier, name)

    fun updateAuthor(identifier: String, publisher: String) = database.packDao().updatePublisher(identifier, publisher)

    /**
     * Tells WhatsApp (through image_data_version) that the pack's images changed; a non-null tray
     * file also becomes the pack's tray image.
     */
    fun imagesChanged(identifier: String, trayImageFile: String? = null) =
        database.packDao().updateImages(identifier, trayImageFile)

    /**
     * The pack and its stickers' rows; the files are the caller's.
     */
    fun deleteStickerPack(identifier: String) {
        database.stickerDao().deleteStickersOfPack(identifier)
        database.packDao().deleteStickerPack(identifier)
    }

    /**
     * Returns the new sticker's row id.
     */
    fun insertSticker(sticker: Sticker): Long = database.stickerDao().insertSticker(sticker)

    fun deleteSticker(sticker: Sticker) {
        // A sticker with a null id was never stored, so nothing is deleted for it.
        sticker.id?.let { database.stickerDao().deleteSticker(it) }
    }
}
