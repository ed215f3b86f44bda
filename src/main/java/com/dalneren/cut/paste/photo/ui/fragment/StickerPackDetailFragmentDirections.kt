/*
 * Creates the navigation directions from the sticker pack detail screen to the folders screen. The
 * companion factory wraps its arguments in a private data class. That class reports a fixed action
 * id and copies each field into a Bundle, using the field's name as the key.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import res.NavActionIds

public class StickerPackDetailFragmentDirections private constructor() {
  private data class ActionStickerFragmentToFoldersFragment(
    public val featureType: String,
    public val firstCut: String = "",
    public val stickerPackId: String = "",
    public val stickerPosition: Int = 1,
    public val isNewCutForEdit: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = NavActionIds.ACTION_STICKER_FRAGMENT_TO_FOLDERS_FRAGMENT

    /**
     * A new Bundle is built on every read, and default values are written as well, so every key is
     * present for the destination.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("featureType", this.featureType)
        result.putString("firstCut", this.firstCut)
        result.putString("stickerPackId", this.stickerPackId)
        result.putInt("stickerPosition", this.stickerPosition)
        result.putBoolean("isNewCutForEdit", this.isNewCutForEdit)
        return result
      }
  }

  public companion object {
    public fun actionStickerFragmentToFoldersFragment(
      featureType: String,
      firstCut: String = "",
      stickerPackId: String = "",
      stickerPosition: Int = 1,
      isNewCutForEdit: Boolean = false,
    ): NavDirections = ActionStickerFragmentToFoldersFragment(featureType, firstCut,
        stickerPackId, stickerPosition, isNewCutForEdit)
  }
}
