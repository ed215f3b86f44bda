package model

import android.net.Uri

/** A saved cut: one image of the cuts folder, by its media uri. */
data class CutImage(val uri: Uri)
