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

    @Query("SELECT * FROM tb_sticker_pack WHERE identifier = :identifier")
    fun getStickerPack(identifier: String): StickerPack?

    /**
     * Throws if a pack with the same identifier exists.
     */
    @Insert
    fun insertStickerPack(stickerPack: StickerPack)
}
