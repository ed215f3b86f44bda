/*
 * Builds the navigation action from the folders screen to the images screen. The companion
 * function packs a folder name and the same fields as FoldersFragmentArgs into a NavDirections,
 * which carries an action id and an arguments Bundle for the navigation component.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import res.NavActionIds
import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion function as the only way to get an action.
 */
class FoldersFragmentDirections private constructor() {
  private data class ActionFoldersFragmentToImagesFragment(
    public val folderName: String,
    public val featureType: String,
    public val firstCut: String = "",
    public val stickerPackId: String = "",
    public val stickerPosition: Int = 1,
    public val isNewCutForEdit: Boolean = false
  ) : NavDirections {
    override public val actionId: Int = NavActionIds.action_foldersFragment_to_imagesFragment

    /**
     * A new Bundle is built on every read. It holds folderName plus the five keys that
     * FoldersFragmentArgs uses, under the same names.
     */
    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("folderName", this.folderName)
        result.putString("featureType", this.featureType)
        result.putString("firstCut", this.firstCut)
        result.putString("stickerPackId", this.stickerPackId)
        result.putInt("stickerPosition", this.stickerPosition)
        result.putBoolean("isNewCutForEdit", this.isNewCutForEdit)
        return result
      }
  }

  public companion object {
    /**
     * Only folderName and featureType are required. For example, passing just those two gives a
     * Bundle with empty firstCut and stickerPackId, stickerPosition 1 and isNewCutForEdit false.
     */
    public fun actionFoldersFragmentToImagesFragment(
      folderName: String,
      featureType: String,
      firstCut: String = "",
      stickerPackId: String = "",
      stickerPosition: Int = 1,
      isNewCutForEdit: Boolean = false
    ): NavDirections = ActionFoldersFragmentToImagesFragment(folderName, featureType, firstCut, stickerPackId,
        stickerPosition, isNewCutForEdit)
  }
}
