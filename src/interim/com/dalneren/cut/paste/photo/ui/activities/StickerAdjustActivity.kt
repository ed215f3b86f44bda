// Interim build placeholder: the real StickerAdjustActivity (src/main/java, same package) joins the build
// with the sticker pack issue (its StickersViewModel), and this file is deleted then. It keeps the real
// screen's launcher (its intent and extras) and, copied from the real file, the cut flow without the
// sticker pack: CropFragment, then ModifyFragment (openModifyFragment, bindModifyCallbacks,
// returnFromModify, closeModifyFragment), and the result (deliverResult for CUT, getSaveDirectory).
package com.dalneren.cut.paste.photo.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.draw.SerializablePath as BorderPath
import com.dalneren.cut.paste.photo.ui.fragment.CropFragment
import com.dalneren.cut.paste.photo.ui.fragment.ModifyFragment
import model.BrushMode
import model.FeatureType
import util.DeleteConfirmDialog
import utils.BitmapUtils

class StickerAdjustActivity : AppCompatActivity() {

    private var cropFragment: CropFragment? = null
    private var modifyFragment: ModifyFragment? = null
    private var isNewCutForEdit = false
    private var featureType = FeatureType.CUT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_adjust)
        featureType = intent.getStringExtra(EXTRA_FEATURE_TYPE)?.let { FeatureType.valueOf(it) } ?: FeatureType.CUT
        isNewCutForEdit = intent.getBooleanExtra(EXTRA_IS_NEW_CUT_FOR_EDIT, false)
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? CropFragment
            ?: CropFragment.newInstance(
                intent.getParcelableArrayListExtra(EXTRA_MENU_SELECTION) ?: ArrayList(BrushMode.values().toList()),
                intent.getStringExtra(EXTRA_IMAGE_PATH),
                intent.getParcelableExtra(EXTRA_IMAGE_URI)
            ).also { supportFragmentManager.beginTransaction().add(R.id.container, it).commit() }
        cropFragment = fragment
        fragment.onCancelled = { finish() }
        fragment.onGoModifyClicked = { actualBitmap, maskBitmap, border ->
            openModifyFragment(fragment, actualBitmap, maskBitmap, border)
        }
        fragment.onSaveClicked = { resultUri, _ -> deliverResult(resultUri) }
    }

    private fun openModifyFragment(parent: CropFragment, actualBitmap: Bitmap, maskBitmap: Bitmap, borderPath: BorderPath) {
        val fragment = ModifyFragment.newInstance()
        modifyFragment = fragment
        fragment.setActualBitmap(actualBitmap)
        fragment.setMaskBitmap(maskBitmap)
        fragment.setBorderPath(borderPath)
        fragment.setOnApplyClicked { resultUri, resultPath -> cropFragment?.setModifyResult(resultUri, resultPath) }
        fragment.setOnCancelled { DeleteConfirmDialog.showDiscard(this, layoutInflater, ::returnFromModify) }
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .addToBackStack(null)
            .hide(parent)
            .commit()
    }

    private fun deliverResult(resultUri: Uri?) {
        if (isNewCutForEdit) {
            setResult(RESULT_OK, Intent().apply { data = resultUri })
        } else {
            startActivity(Intent(this, DoneActivity::class.java).apply { data = resultUri })
        }
        finish()
    }

    private fun returnFromModify() {
        supportFragmentManager.beginTransaction().show(cropFragment!!).remove(modifyFragment!!).commit()
        supportFragmentManager.popBackStackImmediate()
        modifyFragment = null
        cropFragment?.performReturnFromModification()
    }

    fun getSaveDirectory(): String =
        if (featureType == FeatureType.STICKER) cacheDir.toString() else BitmapUtils.getSaveFolderPath()

    companion object Launcher {
        private const val EXTRA_MENU_SELECTION = "menu_selection"
        private const val EXTRA_FEATURE_TYPE = "featureType"
        private const val EXTRA_IS_NEW_CUT_FOR_EDIT = "isNewCutForEdit"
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
