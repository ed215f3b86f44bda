package com.elvalia.stickerlibdata.data.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Names one collection of a category: its id and the server folder its file is in (none: the collections folder itself). */
@Parcelize
data class CollectionMetadata(
    @SerializedName("collectionId")
    val collectionId: Int,
    @SerializedName("collectionFolderName")
    val collectionFolderName: String?
) : Parcelable
