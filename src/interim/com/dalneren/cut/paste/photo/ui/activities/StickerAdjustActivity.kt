// Interim build placeholder: the real StickerAdjustActivity (src/main/java, same package) joins the build
// with the cut issues, and this file is deleted then. It keeps the real screen's launcher (its intent and
// extras) so that the pictures screen already opens it as it will; the screen itself is empty until then.
package com.dalneren.cut.paste.photo.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import model.BrushMode

class StickerAdjustActivity : AppCompatActivity() {

    companion object Launcher {
        private const val EXTRA_MENU_SELECTION = "menu_selection"
        private const val EXTRA_IMAGE_PATH = "image_path"
        private const val EXTRA_IMAGE_URI = "image_uri"

        fun createIntent(context: Context, menuSelections: ArrayList<BrushMode>, path: String?, uri: Uri?) =
            Intent(context, StickerAdjustActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_MENU_SELECTION, menuSelections)
                putExtra(EXTRA_IMAGE_PATH, path)
                putExtra(EXTRA_IMAGE_URI, uri)
            }
    }
}
