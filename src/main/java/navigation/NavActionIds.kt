package navigation

import com.dalneren.cut.paste.photo.R

/** The navigation graph's action ids, as the Directions classes name them. */
object NavActionIds {
    val actionHomeFragmentToFoldersFragment = R.id.action_homeFragment_to_foldersFragment
    val actionHomeFragmentToFoldersFragmentPop = R.id.action_homeFragment_to_foldersFragment_pop
    val actionHomeFragmentToStickerPackDetailFragment = R.id.action_homeFragment_to_stickerPackDetailFragment
    val actionHomeFragmentToStickerPacksFragment = R.id.action_homeFragment_to_stickerPacksFragment
    val action_foldersFragment_to_imagesFragment = R.id.action_foldersFragment_to_imagesFragment
}
