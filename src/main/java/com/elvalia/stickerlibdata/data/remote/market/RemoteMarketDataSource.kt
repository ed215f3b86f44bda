/*
 * Wraps the market item request in an Observable with the same sequence as the category source.
 * Subscribers get an empty list on subscribe, then either the fetched items and completion, or an
 * error.
 */
package com.elvalia.stickerlibdata.data.remote.market

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerMarketItem
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RemoteMarketDataSource(private val stickerService: StickerService) {

    fun fetchRemoteMarketItems(): Observable<List<RemoteStickerMarketItem>> {
        return Observable.create { emitter ->

            //emit empty list always before fetching sticker packs from network.
            emitter.onNext(ArrayList())

            try {
                // Exceptions thrown synchronously while subscribing go to onError rather than
                // escaping the create block.
                stickerService.getRemoteStickerMarketItems()
                    .subscribe({ onSuccess(emitter, it) }, { onError(emitter, it) })
            } catch (e: Exception) {
                onError(emitter, e)
            }
        }
    }

    private fun onSuccess(
        emitter: ObservableEmitter<List<RemoteStickerMarketItem>>,
        data: List<RemoteStickerMarketItem>
    ) {
        if (emitter.isDisposed) {
            return
        }

        emitter.onNext(data)
        emitter.onComplete()
    }

    private fun onError(emitter: ObservableEmitter<List<RemoteStickerMarketItem>>, throwable: Throwable) {
        // After disposal nothing is emitted, so a late failure is dropped instead of being
        // reported as undeliverable.
        if (emitter.isDisposed) {
            return
        }

        emitter.onError(throwable)
    }
}
