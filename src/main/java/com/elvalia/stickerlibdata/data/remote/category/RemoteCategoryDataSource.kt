/*
 * Wraps the category request in an Observable. Each subscriber first gets an empty list, then
 * either the fetched list followed by completion, or an error.
 */
package com.elvalia.stickerlibdata.data.remote.category

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCategory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RemoteCategoryDataSource(private val stickerService: StickerService) {

    fun fetchStickerCategories(): Observable<List<RemoteStickerCategory>> {
        return Observable.create { emitter ->

            //emit empty list always before fetching sticker categories from network.
            emitter.onNext(ArrayList())

            try {
                // The catch turns anything thrown while subscribing into the same error path as a
                // failed request.
                stickerService.getStickerCategories().subscribe({ onSuccess(emitter, it) }, { onError(emitter, it) })
            } catch (e: Exception) {
                onError(emitter, e)
            }
        }
    }

    private fun onSuccess(emitter: ObservableEmitter<List<RemoteStickerCategory>>, data: List<RemoteStickerCategory>) {
        if (emitter.isDisposed) {
            return
        }

        emitter.onNext(data)
        emitter.onComplete()
    }

    private fun onError(emitter: ObservableEmitter<List<RemoteStickerCategory>>, throwable: Throwable) {
        // Nothing is emitted after the subscriber has disposed, so a late failure is dropped
        // instead of going to RxJava's global undeliverable-error handler.
        if (emitter.isDisposed) {
            return
        }

        emitter.onError(throwable)
    }
}
