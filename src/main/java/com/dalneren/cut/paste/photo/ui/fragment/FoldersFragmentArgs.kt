/*
 * Holds the arguments for the folders screen and converts them to and from a Bundle and a
 * SavedStateHandle, using the same five string keys in both. toBundle and toSavedStateHandle write
 * every field, so reading either result back with the matching from method gives an equal object.
 * Both from methods need featureType and throw IllegalArgumentException when it is missing or
 * null. The other keys fall back to the constructor defaults when they are absent. A string key
 * that is present but mapped to null is rejected, not defaulted.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/**
 * featureType has no default, so every caller must supply it. The other defaults (empty strings,
 * position 1, false) are the same fallbacks that both from methods use for a missing key, so the
 * two must be changed together.
 */
data class FoldersFragmentArgs(
  val featureType: String,
  val firstCut: String = "",
  val stickerPackId: String = "",
  val stickerPosition: Int = 1,
  val isNewCutForEdit: Boolean = false
) {
  /**
   * Writes all five fields, defaults included, so calling fromBundle on this result never takes
   * one of its fallback branches.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("featureType", this.featureType)
    result.putString("firstCut", this.firstCut)
    result.putString("stickerPackId", this.stickerPackId)
    result.putInt("stickerPosition", this.stickerPosition)
    result.putBoolean("isNewCutForEdit", this.isNewCutForEdit)
    return result
  }

  /**
   * Uses the same keys as toBundle. Int and Boolean values are stored boxed, which is why
   * fromSavedStateHandle reads them as nullable types.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("featureType", this.featureType)
    result.set("firstCut", this.firstCut)
    result.set("stickerPackId", this.stickerPackId)
    result.set("stickerPosition", this.stickerPosition)
    result.set("isNewCutForEdit", this.isNewCutForEdit)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FoldersFragmentArgs {
      // Sets the loader the Bundle uses to unparcel its contents, before the first read below.
      bundle.classLoader = FoldersFragmentArgs::class.java.classLoader
      val __featureType : String?
      if (bundle.containsKey("featureType")) {
        __featureType = bundle.getString("featureType")
        // containsKey is also true for a key explicitly mapped to null, so this separate check is
        // what rejects an explicit null instead of treating it as missing.
        if (__featureType == null) {
          throw IllegalArgumentException("Argument \"featureType\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"featureType\" is missing and does not have an android:defaultValue")
      }
      val __firstCut : String?
      if (bundle.containsKey("firstCut")) {
        __firstCut = bundle.getString("firstCut")
        if (__firstCut == null) {
          throw IllegalArgumentException("Argument \"firstCut\" is marked as non-null but was passed a null value.")
        }
      } else {
        __firstCut = ""
      }
      val __stickerPackId : String?
      if (bundle.containsKey("stickerPackId")) {
        __stickerPackId = bundle.getString("stickerPackId")
        if (__stickerPackId == null) {
          throw IllegalArgumentException("Argument \"stickerPackId\" is marked as non-null but was passed a null value.")
        }
      } else {
        __stickerPackId = ""
      }
      val __stickerPosition : Int
      if (bundle.containsKey("stickerPosition")) {
        // getInt cannot return null. A key that is present but mapped to null or to a non-int
        // value reads as 0 here, not as the default 1.
        __stickerPosition = bundle.getInt("stickerPosition")
      } else {
        __stickerPosition = 1
      }
      val __isNewCutForEdit : Boolean
      if (bundle.containsKey("isNewCutForEdit")) {
        __isNewCutForEdit = bundle.getBoolean("isNewCutForEdit")
      } else {
        __isNewCutForEdit = false
      }
      return FoldersFragmentArgs(__featureType, __firstCut, __stickerPackId, __stickerPosition, __isNewCutForEdit)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FoldersFragmentArgs {
      // Follows the same steps as fromBundle, but values come back boxed, so stickerPosition and
      // isNewCutForEdit also need explicit null checks.
      val __featureType : String?
      if (savedStateHandle.contains("featureType")) {
        __featureType = savedStateHandle.get<String?>("featureType")
        if (__featureType == null) {
          throw IllegalArgumentException("Argument \"featureType\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"featureType\" is missing and does not have an android:defaultValue")
      }
      val __firstCut : String?
      if (savedStateHandle.contains("firstCut")) {
        __firstCut = savedStateHandle.get<String?>("firstCut")
        if (__firstCut == null) {
          throw IllegalArgumentException("Argument \"firstCut\" is marked as non-null but was passed a null value")
        }
      } else {
        __firstCut = ""
      }
      val __stickerPackId : String?
      if (savedStateHandle.contains("stickerPackId")) {
        __stickerPackId = savedStateHandle.get<String?>("stickerPackId")
        if (__stickerPackId == null) {
          throw IllegalArgumentException("Argument \"stickerPackId\" is marked as non-null but was passed a null value")
        }
      } else {
        __stickerPackId = ""
      }
      val __stickerPosition : Int?
      if (savedStateHandle.contains("stickerPosition")) {
        __stickerPosition = savedStateHandle.get<Int?>("stickerPosition")
        if (__stickerPosition == null) {
          throw IllegalArgumentException("Argument \"stickerPosition\" of type integer does not support null values")
        }
      } else {
        __stickerPosition = 1
      }
      val __isNewCutForEdit : Boolean?
      if (savedStateHandle.contains("isNewCutForEdit")) {
        __isNewCutForEdit = savedStateHandle.get<Boolean?>("isNewCutForEdit")
        if (__isNewCutForEdit == null) {
          throw IllegalArgumentException("Argument \"isNewCutForEdit\" of type boolean does not support null values")
        }
      } else {
        __isNewCutForEdit = false
      }
      return FoldersFragmentArgs(__featureType, __firstCut, __stickerPackId, __stickerPosition,
          __isNewCutForEdit)
    }
  }
}
