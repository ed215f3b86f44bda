/*
 * Only drawable resource ids are held here; callers resolve them.
 */
package com.dalneren.cut.paste.photo.resources

import com.dalneren.cut.paste.photo.R

/** The result screen's option icons: `camera` marks the first option, `folders` the second. */
object IconResources {
    val camera = R.drawable.ic_camera
    val folders = R.drawable.ic_folder
}
