/*
 * Room type converters that store a collection's sticker, locale name and string lists as Gson
 * JSON text. Each reading method passes a TypeToken so the elements come back with their declared
 * type. Unlike the category converter, empty string lists are written as "[]" rather than as empty
 * text.
 */
package com.elvalia.stickerlibdata.data.db.collection

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

internal class StickerCollectionTypeConverter {

    @TypeConverter
    fun stickerListToJson(stickerList: List<LocalSticker>): String {
        return Gson().toJson(stickerList)
    }

    @TypeConverter
    fun jsonToStickerList(json: String): List<LocalSticker> {
        // The TypeToken keeps the List<LocalSticker> type at runtime, so Gson builds LocalSticker
        // objects instead of generic maps.
        val listType = object : TypeToken<List<LocalSticker>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToLocaleNameList(json: String): List<LocaleName> {
        val listType = object : TypeToken<List<LocaleName>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun jsonToStringList(json: String): List<String> {
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(json, listType)
    }

    @TypeConverter
    fun localeNameListToJson(localeNameList: List<LocaleName>): String {
        return Gson().toJson(localeNameList)
    }

    @TypeConverter
    fun stringListToJson(stringList: List<String>): String {
        // An empty list becomes "[]", which jsonToStringList reads back as an empty list.
        return Gson().toJson(stringList)
    }

}
