/*
 * Gson fills this from the server's category JSON, and toEntity copies it field by field into the
 * Room entity that the keyboard keeps.
 */
package com.elvalia.stickerlibdata.data.remote.model

import android.os.Parcelable
import com.elvalia.stickerlibdata.data.common.model.CollectionMetadata
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryEntity
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A keyboard category as sticker_categories.json lists it: a tab of the keyboard showing the stickers of its collections. */
@Parcelize
data class RemoteStickerCategory(
    @SerializedName("categoryId")
    val categoryId: String,
    @SerializedName("collectionMetadataList")
    val collectionMetadataList: List<CollectionMetadata>,
    @SerializedName("categoryName")
    val categoryName: String,
    @SerializedName("iconUrl")
    val iconUrl: String,
    @SerializedName("categoryIndex")
    val categoryIndex: Int,
    @SerializedName("displayType")
    val displayType: String,
    @SerializedName("spanCount")
    val spanCount: Int,
    @SerializedName("abGroup")
    val abGroup: List<String>? = null,
    @SerializedName("availableAppTypes")
    val availableAppTypes: List<String>
) : Parcelable {

    /**
     * Arguments are passed by position, so their order must match StickerCategoryEntity's
     * constructor. abGroup may be absent from the JSON and so be null; orEmpty turns that into an
     * empty list, because the entity's column is not nullable.
     */
    fun toEntity() = StickerCategoryEntity(
        categoryId, collectionMetadataList, categoryName, iconUrl, categoryIndex, displayType, spanCount,
        abGroup.orEmpty(), availableAppTypes
    )
}
