/*
 * Room writes market rows, replacing any with the same marketGroupId, clears them all, or streams
 * the table again after each change.
 */
package com.elvalia.stickerlibdata.data.db.market

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

/** The kept sticker market items (sticker_market). */
@Dao
abstract class StickerMarketDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMarketEntity(entity: StickerMarketEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertMarketEntities(entities: List<StickerMarketEntity>)

    /**
     * Not joined to any insert in one transaction here.
     */
    @Query("DELETE FROM sticker_market")
    abstract fun clearStickerMarketEntities()

    @Query("SELECT * FROM sticker_market")
    abstract fun getStickerMarketEntities(): Flowable<List<StickerMarketEntity>>
}
