/*
 * Declares the queries of the sticker pack table, keyed by the pack's text identifier. Reads
 * return every pack newest first, or one pack by its identifier. Writes change a single column, or
 * the tray and its version.
 */
package dao

import entity.StickerPack

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Hand-written in StickerPackDao_Impl. The annotations document the SQL it runs. Every method
 * blocks, so call them off the main thread.
 */
@Dao
interface StickerPackDao {

    /**
     * Newest createdDate first.
     */
    @Query("SELECT * FROM tb_sticker_pack ORDER BY createdDate DESC")
    fun getStickerPacks(): List<StickerPack>

    /**
     * At most one pack matches; an unknown identifier gives null.
     */
    @Query("SELECT * FROM tb_sticker_pack WHERE identifier = :identifier")
    fun getStickerPack(identifier: String): StickerPack?

    /**
     * Throws if a pack with the same identifier exists.
     */
    @Insert
    fun insertStickerPack(stickerPack: StickerPack)

    /**
     * An unknown identifier updates no row and raises no error; the same holds for
     * updatePublisher.
     */
    @Query("UPDATE tb_sticker_pack SET name = :name WHERE identifier = :identifier")
    fun updateName(identifier: String, name: String)

    @Query("UPDATE tb_sticker_pack SET publisher = :publisher WHERE identifier = :identifier")
    fun updatePublisher(identifier: String, publisher: String)

    /**
     * A null tray keeps the current one. The version goes up either way, which tells WhatsApp that
     * the pack's images changed.
     */
    @Query("UPDATE tb_sticker_pack SET trayImageFile = COALESCE(:trayImageFile, trayImageFile), image_data_version = image_data_version + 1 WHERE identifier = :identifier")
    fun updateImages(identifier: String, trayImageFile: String?)

    /**
     * Only tb_sticker_pack is touched by this statement.
     */
    @Query("DELETE FROM tb_sticker_pack WHERE identifier = :identifier")
    fun deleteStickerPack(identifier: String)
}
