package res

import com.dalneren.cut.paste.photo.R

/** The sticker screens' navigation action ids and the pack detail menu's item id. */
object NavActionIds {
    val ACTION_STICKER_PACK_FRAGMENT_TO_STICKER_DETAIL_FRAGMENT = R.id.action_stickerPackFragment_to_stickerDetailFragment
    val ACTION_STICKER_PACK_FRAGMENT_TO_FOLDERS_FRAGMENT = R.id.action_stickerPackFragment_to_foldersFragment
    val ACTION_STICKER_FRAGMENT_TO_FOLDERS_FRAGMENT = R.id.action_stickerFragment_to_foldersFragment
    val SHOW_ADDITION_OPTIONS = R.id.showAdditionOptions
}
