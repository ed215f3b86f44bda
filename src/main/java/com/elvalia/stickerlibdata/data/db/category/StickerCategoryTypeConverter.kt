/*
 * Room type converters that store a category's list columns as JSON text using Gson. There is one
 * method for each direction for collection metadata, locale names and strings. Each reading method
 * passes a TypeToken, so Gson rebuilds the list with its declared element type.
 */
package com.elvalia.stickerlibdata.data.db.category

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

class StickerCategoryTypeConverter {

    @TypeConverter
    fun collectionMetadataListToJson(collectionMetadataList: List<CollectionMetadata>): String {
        return Gson().toJson(collectionMetadataList)
    }

    @TypeConverter
    fun jsonToCollectionMetadataList(json: String): List<CollectionMetadata> {
        // The anonymous TypeToken subclass keeps the List<CollectionMetadata> type at runtime, so
        // Gson builds CollectionMetadata objects.
        val listType = object : TypeToken<List<CollectionMetadata>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToLocaleNameList(json: String): List<LocaleName> {
        val listType = object : TypeToken<List<LocaleName>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToStringList(json: String): List<String> {
        // Empty text is how stringListToJson stores an empty list, so it maps back to an empty
        // list without calling Gson.
        if (json.isEmpty()) {
            return mutableListOf()
        }
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson<List<String>>(json, listType)!!
    }

    @TypeConverter
    fun localeNameListToJson(localeNameList: List<LocaleName>): String {
        return Gson().toJson(localeNameList)
    }

    @TypeConverter
    fun stringListToJson(stringList: List<String>): String {
        // An empty list is written as empty text rather than "[]", and jsonToStringList turns that
        // back into an empty list.
        if (stringList.isEmpty()) {
            return ""
        }
        return Gson().toJson(stringList)
    }
}
