/*
 * Provides one process-wide Room database for sticker packs and stickers, created on first
 * request. The volatile INSTANCE is read without locking; only while it is null does a caller
 * enter the LOCK block, check again and build it, so concurrent first calls still yield one
 * instance.
 */
package com.dalneren.cut.paste.photo.db

import dao.StickerDao
import dao.StickerPackDao

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

abstract class StickerDatabase : RoomDatabase() {

    abstract fun packDao(): StickerPackDao
    abstract fun stickerDao(): StickerDao

    companion object DatabaseCompanion {
        @Volatile
        private var INSTANCE: StickerDatabase? = null
        private val LOCK = Any()

        fun getDatabase(context: Context): StickerDatabase {
            return INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: createDatabase(context).also { INSTANCE = it }
            }
        }

        private fun createDatabase(context: Context): StickerDatabase {
            // The cached instance is built on the application context, so it does not keep the
            // caller's context alive.
            val app = context.applicationContext
            return Room.databaseBuilder(
                app,
                StickerDatabase::class.java,
                "stickerdatabase"
            ).build()
        }
    }
}
