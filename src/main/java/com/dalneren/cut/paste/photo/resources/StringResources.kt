/*
 * Only string resource ids, resolved by whoever reads them; title and subtitle come in cut, edit
 * and sticker forms, the back label in cut and edit only.
 */
package com.dalneren.cut.paste.photo.resources

import com.dalneren.cut.paste.photo.R

/** The result screen's texts, by the names DoneActivity reads. */
object StringResources {
    val doneTitleCut = R.string.done_title_cut
    val doneTitleEdit = R.string.done_title_edit
    val doneTitleSticker = R.string.done_title_sticker
    val doneSubtitleCut = R.string.done_subtitle_cut
    val doneSubtitleEdit = R.string.done_subtitle_edit
    val doneSubtitleSticker = R.string.done_subtitle_sticker
    val doneBackCut = R.string.done_back_cut
    val doneBackEdit = R.string.done_back_edit

    // The new-sticker options: the first one opens the camera, the second the folders.
    val optionCamera = R.string.done_option_camera
    val optionFolders = R.string.done_option_folders

    /**
     * Texts of the capture prompt and of the message shown when no camera can be used.
     */
    val captureTitle = R.string.done_capture_title
    val captureDescription = R.string.done_capture_description
    val cameraUnavailableMessage = R.string.done_camera_unavailable
}
