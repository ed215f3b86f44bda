package com.elvalia.stickerlibdata.data.remote.model

import com.elvalia.stickerlibdata.data.Sticker
import com.elvalia.stickerlibdata.data.StickerCollection
import com.google.gson.annotations.SerializedName

/** A collection file (collection/[folder/]<id>.json): its stickers' image addresses, relative to the API address or whole. */
data class RemoteStickerCollection(
    @SerializedName("collectionId")
    override val collectionId: Int,
    @SerializedName("isPremium")
    override val isPremium: Boolean,
    @SerializedName("collectionName")
    val collectionName: String,
    @SerializedName("collectionStickers")
    val collectionStickers: List<RemoteSticker>,
    @SerializedName("availableAppTypes")
    val availableAppTypes: List<String>,
    @SerializedName("localeNames")
    val localeNames: List<LocaleName>
) : StickerCollection

/** One sticker image of a [RemoteStickerCollection]. */
data class RemoteSticker(
    @SerializedName("stickerUrl")
    val stickerUrl: String
) : Sticker()
