package com.elvalia.stickerlibdata.data.remote.market

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerMarketItem
import g9.n_2
import g9.o_2

class RemoteMarketDataSource(private val stickerService: StickerService) {

    fun fetchRemoteMarketItems(): n_2<List<RemoteStickerMarketItem>> {
        // Like the category source, this emits an empty list before the network result, so
        // observers can render at once.
        return n_2.j { emitter ->

            //emit empty list always before fetching sticker packs from network.
            emitter.b(ArrayList())

            // Exceptions thrown while starting the request are routed through onError, the same
            // way as reported failures.
            try {
                stickerService.getRemoteStickerMarketItems()
                    .j({ onSuccess(emitter, it) }, { onError(emitter, it) })
            } catch (e: Exception) {
                onError(emitter, e)
            }
        }
    }

    private fun onSuccess(
        emitter: o_2<List<RemoteStickerMarketItem>>,
        data: List<RemoteStickerMarketItem>
    ) {
        // After disposal, neither the data nor completion is delivered.
        if (emitter.isDisposed) {
            return
        }

        emitter.b(data)
        emitter.onComplete()
    }

    private fun onError(emitter: o_2<List<RemoteStickerMarketItem>>, throwable: Throwable) {
        if (emitter.isDisposed) {
            return
        }

        emitter.onError(throwable)
    }
}
