package com.elvalia.stickerlibdata.data.db.collection

import io.reactivex.schedulers.Schedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import com.elvalia.stickerlibdata.data.StickerCollection
import resource.Resource

internal class LocalCollectionDataSource(private val stickerCollectionDao: StickerCollectionDao) {

    fun getDownloadedStickerCollectionIds(): Flowable<List<Int>> {

        // An empty list goes out first so subscribers get a value before the query returns. LATEST
        // keeps only the newest id list under backpressure.
        return Flowable.create<List<Int>>({ emitter ->

            // First return empty list for waiting collection processes.
            emitter.onNext(arrayListOf())

            // Get collection ids; cancelling the stream disposes the query.
            emitter.setDisposable(stickerCollectionDao.getDownloadedStickerCollectionIds()
                .subscribeOn(Schedulers.io())
                .subscribe({ collectionList ->
                    emitter.onNext(collectionList)
                }, emitter::onError))

        }, BackpressureStrategy.LATEST)
    }

    fun getStickerCollection(collectionId: Int): Flowable<Resource<StickerCollection>> {

        // Starts with the empty collection (id -1) so observers have a value at once. BUFFER keeps
        // every later emission.
        return Flowable.create<Resource<StickerCollection>>({ emitter ->

            // First emit an empty collection.
            emitter.onNext(
                Resource.success(StickerCollectionEntity.empty())
            )

            // Emit the stored collection on each update; cancelling the stream disposes the query.
            emitter.setDisposable(stickerCollectionDao.getStickerCollection(collectionId).subscribe({ collection ->
                emitter.onNext(
                    Resource.success(collection)
                )
            }, emitter::onError))

        }, BackpressureStrategy.BUFFER)
    }

    fun removeStickerCollection(collectionId: Int): Completable {

        // The delete runs on the subscribing thread. Deleting an id that is not stored still
        // completes.
        return Completable.create { emitter ->
            stickerCollectionDao.clearStickerCollection(collectionId)
            emitter.onComplete()
        }
    }

    /**
     * Insert collection to db.
     */
    fun saveCollection(collectionEntity: StickerCollectionEntity): Single<Int> {

        // Insert replaces any row with the same collectionId. The emitted value is the entity's
        // own id.
        return Single.create { emitter ->

            // Insert collection to db.
            stickerCollectionDao.insertCollection(collectionEntity)

            emitter.onSuccess(collectionEntity.collectionId)
        }
    }
}
