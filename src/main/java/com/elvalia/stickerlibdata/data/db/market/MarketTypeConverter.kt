/*
 * Hands every conversion to the category table's converter, so both tables store metadata and
 * string lists in the same text form and a value can move between them unchanged.
 */
package com.elvalia.stickerlibdata.data.db.market

import androidx.room.TypeConverter
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryTypeConverter

/**
 * The list columns of sticker_market, stored as the category table stores them (an empty string list as "",
 * which the abGroup column's default '' also reads as).
 */
class MarketTypeConverter {

    private val categoryConverter = StickerCategoryTypeConverter()

    /**
     * Room calls these in both directions: the ToJson functions when writing a row, the jsonTo
     * functions when reading one.
     */
    @TypeConverter
    fun collectionMetadataListToJson(list: List<CollectionMetadata>): String = categoryConverter.collectionMetadataListToJson(list)

    @TypeConverter
    fun jsonToCollectionMetadataList(json: String): List<CollectionMetadata> = categoryConverter.jsonToCollectionMetadataList(json)

    @TypeConverter
    fun stringListToJson(list: List<String>): String = categoryConverter.stringListToJson(list)

    @TypeConverter
    fun jsonToStringList(json: String): List<String> = categoryConverter.jsonToStringList(json)
}
