/*
 * Holds one sticker market entry that Gson reads from remote JSON, with each field bound to a key
 * by @SerializedName; availableType is read from the key fontAvailableType. @Parcelize generates
 * the Parcelable code, so instances can travel in Bundles and Intents.
 */
package com.elvalia.stickerlibdata.data.remote.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.elvalia.stickerlibdata.data.common.AvailableType

import kotlinx.parcelize.Parcelize

@Parcelize
data class RemoteStickerMarketItem(
    @SerializedName("marketGroupId")
    val marketGroupId: String,
    @SerializedName("marketGroupPreviewImage")
    val marketGroupPreviewImage: String,
    @SerializedName("marketDetailCoverImage")
    val marketDetailCoverImage: String,
    @SerializedName("fontAvailableType")
    val availableType: AvailableType,
    @SerializedName("stickerCategory")
    val remoteStickerCategory: RemoteStickerCategory
) : Parcelable
