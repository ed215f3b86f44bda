package model

import android.net.Uri

/** One picture of a grid or a saved cut, by its media uri. */
data class CutImage(val uri: Uri) : CutItem()
