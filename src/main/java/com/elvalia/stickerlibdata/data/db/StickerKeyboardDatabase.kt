/*
 * Declares the Room schema for the keyboard's three tables and hands out one shared database per
 * process, built on the application context.
 */
package com.elvalia.stickerlibdata.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryDao
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryEntity
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionDao
import com.elvalia.stickerlibdata.data.db.collection.StickerCollectionEntity
import com.elvalia.stickerlibdata.data.db.market.StickerMarketDao
import com.elvalia.stickerlibdata.data.db.market.StickerMarketEntity

/**
 * The sticker keyboard's database (categories, collections, market items); Room.databaseBuilder makes a
 * [StickerKeyboardDatabase_Impl].
 */
@Database(
    entities = [StickerCategoryEntity::class, StickerCollectionEntity::class, StickerMarketEntity::class],
    version = 17
)
internal abstract class StickerKeyboardDatabase : RoomDatabase() {

    abstract fun getStickerCategoryDao(): StickerCategoryDao

    abstract fun getStickerCollectionDao(): StickerCollectionDao

    abstract fun getStickerMarketDao(): StickerMarketDao

    companion object {
        /**
         * The file name Room opens in the app's database folder.
         */
        private const val DATABASE_NAME = "sticker_keyboard.db"

        /**
         * Volatile, so a thread sees an instance that another thread has just published.
         */
        @Volatile
        private var INSTANCE: StickerKeyboardDatabase? = null

        /**
         * Double-checked: the fast path reads without locking, and inside the lock the check
         * repeats, so two threads racing on first use still build only one database.
         */
        fun getInstance(context: Context): StickerKeyboardDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, StickerKeyboardDatabase::class.java, DATABASE_NAME
                ).build().also { INSTANCE = it }
            }
    }
}
