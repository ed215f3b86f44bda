package com.elvalia.stickerlibdata.data.remote.category

import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCategory
import g9.n_2
import g9.o_2

class RemoteCategoryDataSource(private val stickerService: StickerService) {

    fun fetchStickerCategories(): n_2<List<RemoteStickerCategory>> {
        // Subscribers always get an empty list first, then the fetched list, then completion.
        return n_2.j { emitter ->

            //emit empty list always before fetching sticker categories from network.
            emitter.b(ArrayList())

            // The catch handles exceptions thrown while starting the request. Failures reported
            // later go through onError.
            try {
                stickerService.getStickerCategories().j({ onSuccess(emitter, it) }, { onError(emitter, it) })
            } catch (e: Exception) {
                onError(emitter, e)
            }
        }
    }

    private fun onSuccess(emitter: o_2<List<RemoteStickerCategory>>, data: List<RemoteStickerCategory>) {
        // Once the subscriber has disposed, the result is dropped instead of being emitted.
        if (emitter.isDisposed) {
            return
        }

        emitter.b(data)
        emitter.onComplete()
    }

    private fun onError(emitter: o_2<List<RemoteStickerCategory>>, throwable: Throwable) {
        if (emitter.isDisposed) {
            return
        }

        emitter.onError(throwable)
    }
}
