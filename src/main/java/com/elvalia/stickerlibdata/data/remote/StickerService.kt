/*
 * Declares the sticker backend endpoints. Each call returns a Single that emits the Gson-parsed
 * body once or fails, for example with an HttpException on a non-2xx response.
 */
package com.elvalia.stickerlibdata.data.remote

import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCategory
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCollection
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerMarketItem
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface StickerService {

    /**
     * A relative path, resolved against the base URL the Retrofit instance was built with.
     */
    @GET("sticker_categories.json")
    fun getStickerCategories(): Single<List<RemoteStickerCategory>>

    @GET("sticker_market.json")
    fun getRemoteStickerMarketItems(): Single<List<RemoteStickerMarketItem>>

    /**
     * Get sticker collection from given @param url.
     */
    @GET
    fun getCollection(@Url url: String): Single<RemoteStickerCollection>

}
