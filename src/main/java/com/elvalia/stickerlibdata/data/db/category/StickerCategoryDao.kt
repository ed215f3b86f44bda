/*
 * Room implements these queries for the sticker_category table. The Flowable query emits again
 * whenever the table changes, while the others run once on the calling thread.
 */
package com.elvalia.stickerlibdata.data.db.category

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elvalia.stickerlibdata.data.db.market.StickerMarketEntity
import io.reactivex.Flowable

/** The kept keyboard categories (sticker_category). */
@Dao
abstract class StickerCategoryDao {

    /** Puts [categories] in place of all kept ones, in one transaction. */
    @Transaction
    open fun clearAndInsertCategories(categories: List<StickerCategoryEntity>) {
        // Deleting first removes categories that are missing from the new list, rather than only
        // overwriting matching ones.
        clearStickerCategories()
        insertCategories(categories)
    }

    @Query("DELETE FROM sticker_category ")
    abstract fun clearStickerCategories()

    /**
     * Returns a list of at most one entry, empty when the id is unknown.
     */
    @Query("SELECT * FROM sticker_category where categoryId = :categoryId limit 1")
    abstract fun getCategory(categoryId: String): List<StickerCategoryEntity>

    @Query("SELECT count(*) FROM sticker_category")
    abstract fun getCategoryCount(): Int

    /**
     * Only market rows that have a matching sticker_collection row come back.
     */
    @Query("SELECT * FROM sticker_market INNER JOIN sticker_collection ON sticker_collection.collectionId = sticker_market.collectionId")
    abstract fun getDownloadedStickerMarketEntities(): List<StickerMarketEntity>

    @Query("SELECT * FROM sticker_category")
    abstract fun getStickerCategories(): Flowable<List<StickerCategoryEntity>>

    /**
     * REPLACE overwrites a row with the same categoryId instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCategories(categories: List<StickerCategoryEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCategory(stickerCategoryEntity: StickerCategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDownloadedMarketCategories(downloadedMarketCategories: List<StickerCategoryEntity>)
}
