package com.dalneren.cut.paste.photo.resources

import com.dalneren.cut.paste.photo.R

/** The result screen's option icons: `gallery` marks the first option (the camera), `sticker` the folders. */
object IconResources {
    val gallery = R.drawable.ic_camera
    val sticker = R.drawable.ic_folder
}
