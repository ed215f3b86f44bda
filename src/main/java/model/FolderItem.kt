package model

import android.net.Uri

/** A folder of the device's pictures: its name (the media bucket), newest picture and picture count. */
data class FolderItem(val path: String, val cover: Uri, val count: Int)
