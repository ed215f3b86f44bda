/*
 * Room row for one sticker collection, keyed by collectionId, which also serves as the
 * StickerCollection model. Its list columns go through type converters. isDownloaded is stored as
 * an Int and exposed as a Boolean.
 */
package com.elvalia.stickerlibdata.data.db.collection

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvalia.stickerlibdata.data.StickerCollection
import com.elvalia.stickerlibdata.data.remote.model.LocaleName

@Entity
internal class StickerCollectionEntity(
    @PrimaryKey
    override val collectionId: Int,
    override val isPremium: Boolean,
    val collectionName: String,
    var collectionStickers: List<LocalSticker>,
    var availableAppTypes: List<String>,
    val localeNames: List<LocaleName>,
    var isDownloaded: Int
) : StickerCollection {

    /**
     * Only the value 1 counts as downloaded, and 0 or any other value reads as false.
     */
    val isStickersDownloaded: Boolean
        get() = isDownloaded == 1

    companion object {
        /**
         * A placeholder with id -1, not downloaded and with empty lists, emitted first while
         * stored data loads.
         */
        fun empty(): StickerCollectionEntity {
            return StickerCollectionEntity(
                -1,
                false,
                "",
                arrayListOf(),
                arrayListOf(),
                arrayListOf(),
                0
            )
        }
    }

}
