// Interim build placeholder: the real StickerAdjustActivity (src/main/java, same package) joins the build
// with the cut issues, and this file is deleted then. It keeps the real screen's launcher (its intent and
// extras) so that the pictures screen already opens it as it will, and shows the cut screen's first step
// (CropFragment) as the real one does; the modify step is not there yet.
package com.dalneren.cut.paste.photo.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.fragment.CropFragment
import model.BrushMode

class StickerAdjustActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_adjust)
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? CropFragment
            ?: CropFragment.newInstance(
                intent.getParcelableArrayListExtra(EXTRA_MENU_SELECTION) ?: ArrayList(BrushMode.values().toList()),
                intent.getStringExtra(EXTRA_IMAGE_PATH),
                intent.getParcelableExtra(EXTRA_IMAGE_URI)
            ).also { supportFragmentManager.beginTransaction().add(R.id.container, it).commit() }
        fragment.onCancelled = { finish() }
    }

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
