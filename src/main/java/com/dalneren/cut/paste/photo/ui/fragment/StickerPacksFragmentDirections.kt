/*
 * Creates navigation directions from the sticker packs screen. One goes to the pack detail screen
 * with a pack id; the other goes to the folders screen with a feature type plus an optional cut,
 * pack, position and edit flag. Each companion factory returns a private data class. Its actionId
 * picks the navigation action, and its arguments getter copies every field into a fresh Bundle
 * keyed by field name.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import res.NavActionIds

public class StickerPacksFragmentDirections private constructor() {
  private data class ActionStickerPackFragmentToStickerDetailFragment(
    public val packId: String,
  ) : NavDirections {
    public override val actionId: Int =
        NavActionIds.ACTION_STICKER_PACK_FRAGMENT_TO_STICKER_DETAIL_FRAGMENT

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The destination finds the id under "packId"; onStickerPackClick passes a pack's id here.
        result.putString("packId", this.packId)
        return result
      }
  }

  /**
   * If only featureType is given, firstCut and stickerPackId are empty, stickerPosition is 1 and
   * isNewCutForEdit is false.
   */
  private data class ActionStickerPackFragmentToFoldersFragment(
    public val featureType: String,
    public val firstCut: String = "",
    public val stickerPackId: String = "",
    public val stickerPosition: Int = 1,
    public val isNewCutForEdit: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = NavActionIds.ACTION_STICKER_PACK_FRAGMENT_TO_FOLDERS_FRAGMENT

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
    public fun actionStickerPackFragmentToStickerDetailFragment(packId: String): NavDirections =
        ActionStickerPackFragmentToStickerDetailFragment(packId)

    public fun actionStickerPackFragmentToFoldersFragment(
      featureType: String,
      firstCut: String = "",
      stickerPackId: String = "",
      stickerPosition: Int = 1,
      isNewCutForEdit: Boolean = false,
    ): NavDirections = ActionStickerPackFragmentToFoldersFragment(featureType, firstCut,
        stickerPackId, stickerPosition, isNewCutForEdit)
  }
}
