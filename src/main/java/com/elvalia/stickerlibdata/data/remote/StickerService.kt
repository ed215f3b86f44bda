package com.elvalia.stickerlibdata.data.remote

import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCategory
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerCollection
import com.elvalia.stickerlibdata.data.remote.model.RemoteStickerMarketItem
import g9.t_2
import kb.f_2
import kb.y_2

/**
 * getCollection takes the complete address built by the caller, while the other two methods name
 * fixed files.
 */
interface StickerService {

    @f_2("sticker_categories.json")
    fun getStickerCategories(): t_2<List<RemoteStickerCategory>>

    @f_2("sticker_market.json")
    fun getRemoteStickerMarketItems(): t_2<List<RemoteStickerMarketItem>>

    /**
     * Get sticker collection from given @param url.
     */
    @f_2
    fun getCollection(@y_2 url: String): t_2<RemoteStickerCollection>

}
