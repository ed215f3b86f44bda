/*
 * Room queries over StickerCollectionEntity rows, which are keyed by collectionId. The Flowable
 * query emits again whenever the table changes. The count, delete and insert methods run on the
 * calling thread.
 */
package com.elvalia.stickerlibdata.data.db.collection

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
internal abstract class StickerCollectionDao {

    /**
     * Only rows whose isDownloaded equals 1 are listed.
     */
    @Query("SELECT COLLIC.collectionId FROM StickerCollectionEntity AS COLLIC WHERE isDownloaded = 1")
    abstract fun getDownloadedStickerCollectionIds(): Flowable<List<Int>>

    /**
     * Because collectionId is the primary key, this count is either 0 or 1, and callers test it
     * with > 0.
     */
    @Query("SELECT COUNT() FROM StickerCollectionEntity AS COLLIC WHERE COLLIC.collectionId = :collectionId")
    abstract fun isCollectionExist(collectionId: Int): Int

    @Query("SELECT COUNT() FROM StickerCollectionEntity")
    abstract fun getCollectionCount(): Int

    /**
     * A primary-key match gives at most one row, and when no row matches, Room's Flowable emits
     * nothing.
     */
    @Query("SELECT COLLIC.* FROM StickerCollectionEntity AS COLLIC WHERE COLLIC.collectionId = :collectionId LIMIT 1")
    abstract fun getStickerCollection(collectionId: Int): Flowable<StickerCollectionEntity>

    @Query("DELETE FROM StickerCollectionEntity WHERE collectionId = :collectionId")
    abstract fun clearStickerCollection(collectionId: Int)

    @Query("DELETE FROM StickerCollectionEntity")
    abstract fun clearStickerCollections()

    /**
     * REPLACE overwrites an existing row with the same collectionId, so saving a collection again
     * updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCollection(collectionEntity: StickerCollectionEntity)

}
