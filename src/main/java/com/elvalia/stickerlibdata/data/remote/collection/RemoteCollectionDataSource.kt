/*
 * Fetches one sticker collection file. It derives the file's full URL from the collection metadata
 * and passes it whole to the @Url endpoint.
 */
package com.elvalia.stickerlibdata.data.remote.collection

import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.remote.ServiceProvider
import com.elvalia.stickerlibdata.data.remote.StickerService
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCollection
import io.reactivex.Single

class RemoteCollectionDataSource(private val stickerService: StickerService) {

    fun fetchCollection(collectionMetadata: CollectionMetadata): Single<RemoteStickerCollection> {

        return Single.create { emitter ->
            //create full collection url.
            val apiCollectionFullURL =
                ServiceProvider.API_URL + ServiceProvider.API_DIRECTORY_COLLECTIONS

            //without a folder name the collection file sits directly in the collections directory.
            val collectionFileName =
                if (collectionMetadata.collectionFolderName.isNullOrBlank()) {
                    "${collectionMetadata.collectionId}.json"
                } else {
                    "${collectionMetadata.collectionFolderName}/${collectionMetadata.collectionId}.json"
                }

            //create collection api url.
            val collectionAPIURL = apiCollectionFullURL + collectionFileName

            // The inner subscription starts the request as soon as the outer Single is subscribed.
            stickerService.getCollection(collectionAPIURL)
                .subscribe({
                    emitter.onSuccess(it)
                }, {
                    // Any failure reaches the caller as an IllegalStateException; only the
                    // original message carries over, not its type.
                    emitter.onError(IllegalStateException("Can not fetch stickers: ${it.message}"))
                })
        }
    }
}
