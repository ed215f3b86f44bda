package com.elvalia.stickerlibdata.data.db.category

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata

/** A keyboard category kept in the sticker_category table. */
@Entity(tableName = "sticker_category")
data class StickerCategoryEntity(
    @PrimaryKey
    val categoryId: String,
    val collectionMetadataList: List<CollectionMetadata>,
    val categoryName: String,
    val iconUrl: String,
    val categoryIndex: Int,
    val displayType: String,
    val spanCount: Int,
    @ColumnInfo(name = "abGroup", defaultValue = "")
    val aBGroup: List<String>,
    val availableAppTypes: List<String>
)
