/*
 * One sticker_market row: the market group's images and availability, a full copy of a category's
 * fields, and the collectionId that getDownloadedStickerMarketEntities joins on.
 */
package com.elvalia.stickerlibdata.data.db.market

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata

/** A sticker market item kept in the sticker_market table: the market group and the category it offers. */
@Entity(tableName = "sticker_market")
data class StickerMarketEntity(
    @PrimaryKey
    val marketGroupId: String,
    val marketGroupPreviewImage: String,
    val marketDetailCoverImage: String,
    @ColumnInfo(name = "availableType")
    val availableMarketType: String,
    val categoryId: String,
    val collectionMetadataList: List<CollectionMetadata>,
    val categoryName: String,
    val iconUrl: String,
    val categoryIndex: Int,
    val displayType: String,
    val spanCount: Int,
    @ColumnInfo(name = "abGroup", defaultValue = "")
    val aBGroup: List<String>,
    val availableAppTypes: List<String>,
    val collectionId: Int
) {
    /**
     * Declared outside the constructor with a default of false, so it takes no part in the data
     * class's equals, hashCode or copy.
     */
    var isDownloaded: Boolean = false
}
