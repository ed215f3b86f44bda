/*
 * Holds navigation action ids and one menu item id as Kotlin constants, so screens can navigate by
 * these names rather than reaching into R directly.
 */
package res

import com.dalneren.cut.paste.photo.R

/** The navigation graph's action ids, as the Directions classes name them, and the pack detail menu's item id. */
object NavActionIds {
    val ACTION_STICKER_PACK_FRAGMENT_TO_STICKER_DETAIL_FRAGMENT = R.id.action_stickerPackFragment_to_stickerDetailFragment
    val ACTION_STICKER_PACK_FRAGMENT_TO_FOLDERS_FRAGMENT = R.id.action_stickerPackFragment_to_foldersFragment
    val ACTION_STICKER_FRAGMENT_TO_FOLDERS_FRAGMENT = R.id.action_stickerFragment_to_foldersFragment
    /**
     * Unlike its neighbours, this is the pack detail menu's item id, not a navigation action.
     */
    val SHOW_ADDITION_OPTIONS = R.id.showAdditionOptions
    val actionHomeFragmentToFoldersFragment = R.id.action_homeFragment_to_foldersFragment
    /**
     * A second home-to-folders action id, kept apart from the plain one above.
     */
    val actionHomeFragmentToFoldersFragmentPop = R.id.action_homeFragment_to_foldersFragment_pop
    val actionHomeFragmentToStickerPackDetailFragment = R.id.action_homeFragment_to_stickerPackDetailFragment
    val actionHomeFragmentToStickerPacksFragment = R.id.action_homeFragment_to_stickerPacksFragment
    val action_foldersFragment_to_imagesFragment = R.id.action_foldersFragment_to_imagesFragment
}
