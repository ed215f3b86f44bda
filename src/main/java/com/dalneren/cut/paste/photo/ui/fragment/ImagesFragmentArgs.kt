/*
 * Holds the fragment's navigation arguments as typed values and converts them to and from a Bundle
 * or a SavedStateHandle under the same six string keys. folderName and featureType are required,
 * and a missing or null value for either throws IllegalArgumentException. When their keys are
 * absent, firstCut and stickerPackId fall back to "", stickerPosition to 1 and isNewCutForEdit to
 * false. The writers store all six keys, so reading back what they wrote yields an equal instance.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/**
 * These defaults repeat the fallbacks used by both readers. A change to one must be made in all
 * three places.
 */
data class ImagesFragmentArgs(
    val folderName: String,
    val featureType: String,
    val firstCut: String = "",
    val stickerPackId: String = "",
    val stickerPosition: Int = 1,
    val isNewCutForEdit: Boolean = false,
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImagesFragmentArgs {

            // Sets the loader used for any unparcelling the reads below trigger to this class's
            // own loader.
            bundle.classLoader = ImagesFragmentArgs::class.java.classLoader

            val folderName: String?

            if (bundle.containsKey("folderName"))
                // getString also returns null when the stored value is not a String, so a value of
                // the wrong type also ends in the non-null exception below.
                folderName = bundle.getString("folderName")
            else
                throw IllegalArgumentException("Required argument \"folderName\" is missing and does not have an android:defaultValue")

            if (folderName == null)
                throw IllegalArgumentException("Argument \"folderName\" is marked as non-null but was passed a null value.")

            val featureType: String?

            if (bundle.containsKey("featureType"))
                featureType = bundle.getString("featureType")
            else
                throw IllegalArgumentException("Required argument \"featureType\" is missing and does not have an android:defaultValue")

            if (featureType == null)
                throw IllegalArgumentException("Argument \"featureType\" is marked as non-null but was passed a null value.")

            val firstCut: String?

            if (bundle.containsKey("firstCut"))
                firstCut = bundle.getString("firstCut")
            else
                firstCut = ""

            // A key that is present but holds null throws, while an absent key gives "". Presence
            // of the key decides between the two outcomes.
            if (firstCut == null)
                throw IllegalArgumentException("Argument \"firstCut\" is marked as non-null but was passed a null value.")

            val stickerPackId: String?

            if (bundle.containsKey("stickerPackId"))
                stickerPackId = bundle.getString("stickerPackId")
            else
                stickerPackId = ""

            if (stickerPackId == null)
                throw IllegalArgumentException("Argument \"stickerPackId\" is marked as non-null but was passed a null value.")

            val stickerPosition: Int

            // getInt returns 0 for a missing key, so the containsKey check is what makes the
            // fallback 1. For example, a bundle without this key yields 1, not 0.
            if (bundle.containsKey("stickerPosition"))
                stickerPosition = bundle.getInt("stickerPosition")
            else
                stickerPosition = 1

            val isNewCutForEdit: Boolean

            if (bundle.containsKey("isNewCutForEdit"))
                isNewCutForEdit = bundle.getBoolean("isNewCutForEdit")
            else
                isNewCutForEdit = false

            // The arguments are positional, so their order must match the constructor's parameter
            // order.
            return ImagesFragmentArgs(folderName, featureType, firstCut, stickerPackId, stickerPosition, isNewCutForEdit)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ImagesFragmentArgs {

            val folderName: String?

            if (savedStateHandle.contains("folderName")) {
                folderName = savedStateHandle["folderName"]
                if (folderName == null)
                    throw IllegalArgumentException("Argument \"folderName\" is marked as non-null but was passed a null value")
            } else
                throw IllegalArgumentException("Required argument \"folderName\" is missing and does not have an android:defaultValue")

            val featureType: String?

            if (savedStateHandle.contains("featureType")) {
                featureType = savedStateHandle["featureType"]
                if (featureType == null)
                    throw IllegalArgumentException("Argument \"featureType\" is marked as non-null but was passed a null value")
            } else
                throw IllegalArgumentException("Required argument \"featureType\" is missing and does not have an android:defaultValue")

            val firstCut: String?

            if (savedStateHandle.contains("firstCut")) {
                firstCut = savedStateHandle["firstCut"]
                if (firstCut == null)
                    throw IllegalArgumentException("Argument \"firstCut\" is marked as non-null but was passed a null value")
            } else
                firstCut = ""

            val stickerPackId: String?

            if (savedStateHandle.contains("stickerPackId")) {
                stickerPackId = savedStateHandle["stickerPackId"]
                if (stickerPackId == null)
                    throw IllegalArgumentException("Argument \"stickerPackId\" is marked as non-null but was passed a null value")
            } else
                stickerPackId = ""

            val stickerPosition: Int?

            if (savedStateHandle.contains("stickerPosition")) {
                // The value is read as a nullable Int, so a stored null can be detected and
                // rejected here instead of being turned into 0.
                stickerPosition = savedStateHandle["stickerPosition"]
                if (stickerPosition == null)
                    throw IllegalArgumentException("Argument \"stickerPosition\" of type integer does not support null values")
            } else
                stickerPosition = 1

            val isNewCutForEdit: Boolean?

            if (savedStateHandle.contains("isNewCutForEdit")) {
                isNewCutForEdit = savedStateHandle["isNewCutForEdit"]
                if (isNewCutForEdit == null)
                    throw IllegalArgumentException("Argument \"isNewCutForEdit\" of type boolean does not support null values")
            } else
                isNewCutForEdit = false

            return ImagesFragmentArgs(folderName, featureType, firstCut, stickerPackId, stickerPosition, isNewCutForEdit)
        }
    }

    /**
     * Every key is written, defaults included. For example, ImagesFragmentArgs("a",
     * "CUT").toBundle() read back with fromBundle gives firstCut "" and stickerPosition 1.
     */
    fun toBundle() = Bundle().apply {
        putString("folderName", folderName)
        putString("featureType", featureType)
        putString("firstCut", firstCut)
        putString("stickerPackId", stickerPackId)
        putInt("stickerPosition", stickerPosition)
        putBoolean("isNewCutForEdit", isNewCutForEdit)
    }

    /**
     * Uses the same keys as fromSavedStateHandle, so a round trip through the handle preserves all
     * six values.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("folderName", folderName)
        set("featureType", featureType)
        set("firstCut", firstCut)
        set("stickerPackId", stickerPackId)
        set("stickerPosition", stickerPosition)
        set("isNewCutForEdit", isNewCutForEdit)
    }
}
