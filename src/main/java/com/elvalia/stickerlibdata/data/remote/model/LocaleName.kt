package com.elvalia.stickerlibdata.data.remote.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A collection's name in one language. */
@Parcelize
data class LocaleName(
    @SerializedName("languageCode")
    val languageCode: String,
    @SerializedName("name")
    val name: String
) : Parcelable
