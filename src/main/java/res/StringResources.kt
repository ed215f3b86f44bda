/*
 * Maps Kotlin names to string resource ids in one object. Each entry is an Int id, not text, and
 * becomes text only when a screen resolves it.
 */
package res

import com.dalneren.cut.paste.photo.R

/** The sticker screens' strings (the base screen reads the lower-case names, the detail screen the upper-case ones). */
object StringResources {
    /**
     * Resolving any of these ids picks the string for the device's current locale, so no entry
     * here is tied to one language.
     */
    val validation_error_message = R.string.validation_error_message
    val add_to_whatsapp = R.string.add_to_whatsapp
    val cant_add_sticker = R.string.cant_add_sticker
    val camera = R.string.camera
    val folder = R.string.folder
    val new_picture = R.string.new_picture
    val from_camera = R.string.from_camera
    val camera_open_failed = R.string.camera_open_failed
    val open = R.string.open
    val rename = R.string.rename
    val change_author_name = R.string.change_author_name
    val delete = R.string.delete
    val delete_sticker_pack = R.string.delete_sticker_pack
    val delete_sticker_pack_message = R.string.delete_sticker_pack_message
    val cancel = R.string.cancel
    val enter_new_name = R.string.enter_new_name
    val save = R.string.save
    val change_pack_name = R.string.change_pack_name
    val enter_pack_name = R.string.enter_pack_name
    /**
     * The upper-case names start here, and each points at a resource with a different name; for
     * example, DUPLICATE_TITLE points at duplicate_sticker_title.
     */
    val DUPLICATE_TITLE = R.string.duplicate_sticker_title
    val DUPLICATE_MESSAGE = R.string.duplicate_sticker_message
    val MOVE_TITLE = R.string.move_sticker_title
    val MOVE_MESSAGE = R.string.move_sticker_message
    val DELETED_MESSAGE = R.string.sticker_deleted
    val MOVED_MESSAGE = R.string.sticker_moved
    val DUPLICATED_MESSAGE = R.string.sticker_duplicated
}
