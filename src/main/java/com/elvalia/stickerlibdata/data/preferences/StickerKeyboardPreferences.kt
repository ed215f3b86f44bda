/*
 * Stores the sticker keyboard's update timestamps and per-collection seen flags in one private
 * SharedPreferences file. Two fixed keys hold the service and market update times. Per-collection
 * keys append the collection id to a prefix. Reads fall back to 0 or false when a key is absent,
 * and writes go through apply().
 */
package com.elvalia.stickerlibdata.data.preferences

import android.content.Context

class StickerKeyboardPreferences(context: Context) {

    /**
     * Keeping the application context means no Activity or Service passed in stays referenced by
     * this instance.
     */
    private val appContext = context.applicationContext
    private val sharedPref = appContext.getSharedPreferences(PREFERENCES_NAME + "com.elvalia.stickerlibdata", Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "StickerKetboardPreferences"

        //sticker service update time.
        private const val KEY_SERVICE_UPDATE_TIME = "KEY_SERVICE_UPDATE_TIME"
        private const val KEY_MARKET_SERVICE_UPDATE_TIME = "KEY_MARKET_SERVICE_UPDATE_TIME"

        //per-collection keys, suffixed with [collectionId].
        private const val KEY_COLLECTION_SEEN_PREFIX = "KEY_SEEN_COLLECTION_"
        // Id 7 yields "KEY_COLLECTION_7" here and "KEY_SEEN_COLLECTION_7" with the seen prefix, so
        // the two key families never share a key.
        private const val KEY_COLLECTION_UPDATE_TIME_PREFIX = "KEY_COLLECTION_"
    }


    fun getServiceUpdateTime(): Long {
        return sharedPref.getLong(KEY_SERVICE_UPDATE_TIME, 0)
    }

    fun getMarketServiceUpdateTime(): Long {
        return sharedPref.getLong(KEY_MARKET_SERVICE_UPDATE_TIME, 0)
    }

    fun setServiceUpdateTime(updateTime: Long) {
        val editor = sharedPref.edit()
        editor.putLong(KEY_SERVICE_UPDATE_TIME, updateTime)
        // apply() updates memory at once and writes to disk in the background, so a read that
        // follows already sees the new value.
        editor.apply()
    }

    fun setMarketServiceUpdateTime(updateTime: Long) {
        val editor = sharedPref.edit()
        editor.putLong(KEY_MARKET_SERVICE_UPDATE_TIME, updateTime)
        editor.apply()
    }

    /**
     * Removes every key, including all collection seen flags, so each getter returns its default
     * afterwards.
     */
    fun clearAllData() {
        val editor = sharedPref.edit()
        editor.clear()
        editor.apply()
    }

    fun clearServiceUpdateTime() {
        val editor = sharedPref.edit()
        editor.remove(KEY_SERVICE_UPDATE_TIME)
        editor.apply()
    }

    fun getCollectionUpdateTime(collectionId: Int): Long {
        return sharedPref.getLong(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId, 0)
    }

    fun setCollectionUpdateTime(collectionId: Int, updateTime: Long) {
        val editor = sharedPref.edit()
        editor.putLong(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId, updateTime)
        editor.apply()
    }

    fun clearCollectionUpdateTime(collectionId: Int) {
        val editor = sharedPref.edit()
        editor.remove(KEY_COLLECTION_UPDATE_TIME_PREFIX + collectionId)
        editor.apply()
    }

    fun isNewCollectionSeen(collectionId: Int): Boolean {
        return sharedPref.getBoolean(KEY_COLLECTION_SEEN_PREFIX + collectionId, false)
    }

    fun setNewCollectionSeen(collectionId: Int) {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_COLLECTION_SEEN_PREFIX + collectionId, true)
        editor.apply()
    }
}
