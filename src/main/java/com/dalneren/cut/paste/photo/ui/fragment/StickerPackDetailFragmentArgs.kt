/*
 * Carries the single required argument of the pack detail screen, the pack id. It converts that
 * argument to and from a Bundle or a SavedStateHandle under the key "packId". Both factory
 * functions reject a missing key or a null value with IllegalArgumentException, so every instance
 * holds a non-null id.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

public data class StickerPackDetailFragmentArgs(
  public val packId: String,
) {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("packId", this.packId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("packId", this.packId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): StickerPackDetailFragmentArgs {
      // Sets the Bundle's class loader to this class's loader before the Bundle is read.
      bundle.setClassLoader(StickerPackDetailFragmentArgs::class.java.classLoader)
      val __packId : String?
      if (bundle.containsKey("packId")) {
        // A key that exists but holds null is refused separately from a missing key, so the error
        // message says which case happened.
        __packId = bundle.getString("packId")
        if (__packId == null) {
          throw IllegalArgumentException("Argument \"packId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"packId\" is missing and does not have an android:defaultValue")
      }
      return StickerPackDetailFragmentArgs(__packId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): StickerPackDetailFragmentArgs {
      val __packId : String?
      if (savedStateHandle.contains("packId")) {
        // Reads the stored value under the same key that toSavedStateHandle writes, so the two
        // functions round-trip.
        __packId = savedStateHandle["packId"]
        if (__packId == null) {
          throw IllegalArgumentException("Argument \"packId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"packId\" is missing and does not have an android:defaultValue")
      }
      return StickerPackDetailFragmentArgs(__packId)
    }
  }
}
