package com.elvalia.stickerlibdata.data.db.collection

import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.File

/**
 * Data reliability checker means that the collection data is correct.
 * A collection that is not saved counts as reliable.
 * If some stickers of a downloaded collection are missing, data is not reliable.
 */
internal class DataReliabilityChecker(private val stickerCollectionDao: StickerCollectionDao) {

    /**
     * Check data reliability
     */
    fun isCollectionReliable(collectionId: Int): Single<Boolean> {

        // The existence count is a blocking query and runs on the subscribing thread.
        return Single.create { emitter: SingleEmitter<Boolean> ->
            // A collection that is not saved is treated as reliable.
            if (stickerCollectionDao.isCollectionExist(collectionId) > 0) {
                // If some sticker file is missing in the file system, it is not reliable.
                val storedCollection =
                    stickerCollectionDao.getStickerCollection(collectionId)
                        .firstOrError()
                // firstOrError takes only the current row, so the file check runs once instead of
                // on every table change.
                storedCollection.subscribe({ stickerCollectionEntity ->
                    // emits false if some sticker files are missing.
                    val isReliable =
                        isCollectionStickersExistInCache(stickerCollectionEntity)
                    if (isReliable) {
                        emitter.onSuccess(true)
                    } else {
                        emitter.onSuccess(false)
                    }
                }) { throwable -> emitter.onError(throwable) }
            } else {
                emitter.onSuccess(true)
            }
        }
    }

    /**
     * True when the collection is not marked downloaded, or when every sticker's file path exists
     * on disk. An empty sticker list also counts as reliable.
     */
    private fun isCollectionStickersExistInCache(stickerCollectionEntity: StickerCollectionEntity): Boolean {

        // is all collection stickers are exist.
        val count = stickerCollectionEntity.collectionStickers.size
        for (i in 0 until count) {
            // Files are checked only when isDownloaded == 1. The first missing file, or a sticker
            // with no file path, ends the loop with false.
            val isFileMissing = stickerCollectionEntity.isStickersDownloaded &&
                    stickerCollectionEntity.collectionStickers[i].filePath?.let { File(it).exists() } != true
            if (isFileMissing) {
                return false
            }
        }
        return true
    }
}
