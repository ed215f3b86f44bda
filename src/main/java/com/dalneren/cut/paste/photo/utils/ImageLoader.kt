/*
 * Tries the media provider's path first, then copies the content into a new file in the cache
 * directory; runCatching turns any failure in either step into the next step or null.
 */
package com.dalneren.cut.paste.photo.utils

import android.content.Context
import android.net.Uri
import utils.BitmapUtils
import java.io.File

/** Finds a file for a picture known only by its uri. */
object ImageLoader {

    /** The media provider's file path for the uri, else a copy of its content in the cache; null when unreadable. */
    fun loadFromUri(context: Context, uri: Uri): String? {
        // A path is taken only if the file is readable there.
        runCatching { BitmapUtils.getRealPathFromUri(context, uri) }.getOrNull()?.takeIf { File(it).canRead() }?.let { return it }
        return runCatching {
            val file = File.createTempFile("picture", null, context.cacheDir)
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        }.getOrNull()
    }
}
