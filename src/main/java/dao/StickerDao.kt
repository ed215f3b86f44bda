/*
 * Declares the sticker table's queries; each row belongs to a pack through its packId.
 */
package dao

import entity.Sticker

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Hand-written in StickerDao_Impl. The annotations document the SQL it runs.
 */
@Dao
interface StickerDao {

    /**
     * Blocking. Ordered by position. An unknown pack gives an empty list.
     */
    @Query("SELECT * FROM tb_sticker WHERE packId = :packId ORDER BY position")
    fun getStickersForPack(packId: String): List<Sticker>

    /**
     * Returns the new row's id.
     */
    @Insert
    fun insertSticker(sticker: Sticker): Long

    /**
     * An id with no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM tb_sticker WHERE id = :id")
    fun deleteSticker(id: Long)

    /**
     * This statement touches only tb_sticker.
     */
    @Query("DELETE FROM tb_sticker WHERE packId = :packId")
    fun deleteStickersOfPack(packId: String)
}
