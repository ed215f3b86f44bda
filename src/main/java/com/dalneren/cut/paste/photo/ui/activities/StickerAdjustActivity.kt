/*
 * Runs the cut-out editing flow. A crop screen is added first, and a modify screen can be stacked
 * over it. The activity wires both screens' callbacks and decides where a saved result goes. The
 * crop fragment reports cancel, go-modify and save, and the modify fragment reports apply or
 * cancel. A save is returned to the caller, opened in DoneActivity, or in sticker mode passed to
 * the view model, whose Done and Duplicate events then finish the activity or ask for a target
 * pack. Fragment references are written to the saved state and re-bound after recreation, so their
 * lambdas reach the current activity instance.
 */
package com.dalneren.cut.paste.photo.ui.activities

import com.dalneren.cut.paste.photo.R
import databinding.ActivityStickerAdjustBinding
import model.BrushMode
import model.FeatureType
import com.dalneren.cut.paste.photo.draw.SerializablePath
import model.EditTextDialogItem
import model.ConfirmDialogItem
import items.StickerItem
import dialog.ConfirmDialog
import dialogs.DuplicateStickerDialog
import dialog.EditTextDialog
import utils.ActivityBootstrap
import utils.BitmapUtils
import util.DeleteConfirmDialog
import utils.Paywall
import viewmodel.StickersViewModel
import viewmodel.StickersViewModelFactory
import events.StickerEvent
import callbacks.ApprovalRequester
import ads.AdHelper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.dalneren.cut.paste.photo.ui.fragment.CropFragment
import com.dalneren.cut.paste.photo.ui.fragment.ModifyFragment

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Implements ApprovalRequester so that code holding this activity can gate an action behind a
 * confirmation dialog.
 */
class StickerAdjustActivity : AppCompatActivity(), ApprovalRequester {

    /**
     * Kept as fields because the callbacks are lambdas tied to this activity instance and must be
     * re-bound to restored fragments after recreation.
     */
    private var cropFragment: CropFragment? = null
    private var modifyFragment: ModifyFragment? = null
    private lateinit var binding: ActivityStickerAdjustBinding
    /**
     * When true, a non-sticker save returns the uri to the caller with RESULT_OK instead of
     * opening DoneActivity.
     */
    private var isNewCutForEdit = false
    private var stickerPackId: String? = null
    /**
     * Read only by the duplicate-pack dialog; onCreate sets it from the intent, defaulting to 1
     * when the extra is absent.
     */
    var stickerPosition: Int? = null
        private set
    /**
     * Brush modes handed to the crop fragment; the intent's list replaces this default when
     * present.
     */
    private var menuSelections: ArrayList<BrushMode> = arrayListOf(
        BrushMode.FREEHAND, BrushMode.SMART, BrushMode.RECTANGLE,
        BrushMode.ELLIPSE, BrushMode.CIRCLE, BrushMode.ERASER, BrushMode.BRUSH
    )
    /**
     * Selects the save branch in deliverResult, the folder in getSaveDirectory and whether the
     * intro dialog appears.
     */
    private var featureType = FeatureType.CUT
    private val viewModel by lazy {
        ViewModelProvider(this, StickersViewModelFactory(application))
            .get(StickersViewModel::class.java)
    }
    val paywall by lazy { createPaywall(this) }

    /**
     * An empty back stack means only the crop screen is showing. Leaving then asks for
     * confirmation only once segmentation has completed; otherwise the activity finishes at once.
     * A non-empty stack means the modify screen is open, so back closes it and lets the crop
     * screen resume.
     */
    private fun handleBack() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (cropFragment?.isSegmentationCompleted == true) {
                showExitDialog()
            } else finish()
        } else {
            closeModifyFragment()
            cropFragment?.performReturnFromModification()
        }
    }

    /**
     * Opened by a Duplicate event. Choosing the pack the event named keeps stickerPosition as the
     * save position, while any other pack passes null; creating a new pack opens the naming dialog
     * instead of saving.
     */
    private fun showDuplicateDialog(
        packs: ArrayList<StickerItem>,
        applicablePackId: String,
        uri: Uri?,
    ) {
        val dialog = DuplicateStickerDialog.newInstance(packs)
        dialog.setStickerPackId(applicablePackId)
        dialog.setCallback(object :
            DuplicateStickerDialog.DuplicateStickerDialogCallback {
            override fun onCreateNewPack() {
                showCreatePackDialog()
            }

            override fun onPackSelected(packId: String) {
                viewModel.saveSticker(
                    this@StickerAdjustActivity,
                    uri,
                    if (packId == applicablePackId) stickerPosition else null,
                    packId
                )
            }
        })
        dialog.show(supportFragmentManager, "duplicate_sticker_dialog")
    }

    private fun createPaywall(activity: StickerAdjustActivity) = Paywall(activity)

    /**
     * Accepts null so it can take a fragment that may not have been restored; it must run again
     * whenever cropFragment is replaced.
     */
    private fun bindCropCallbacks(f: CropFragment?) {
        f ?: return
        f.onCancelled = { this.onCropCancelled() }
        f.onGoModifyClicked = { actualBitmap, maskBitmap, border ->
            openModifyFragment(f, actualBitmap, maskBitmap, border)
        }
        f.onSaveClicked = { resultUri, resultPath -> handleSave(resultUri, resultPath) }
    }

    private fun onCropCancelled() {
        handleBack()
    }

    /**
     * The crop fragment is hidden rather than removed, so its state survives under the modify
     * screen. addToBackStack makes backStackEntryCount non-zero, which handleBack uses to tell
     * which screen is showing.
     */
    private fun openModifyFragment(
        parent: CropFragment, actualBitmap: Bitmap, maskBitmap: Bitmap, borderPath: SerializablePath,
    ) {
        val fragment = ModifyFragment.newInstance()
        modifyFragment = fragment
        fragment.setActualBitmap(actualBitmap)
        fragment.setMaskBitmap(maskBitmap)
        fragment.setBorderPath(borderPath)
        bindModifyCallbacks(fragment)
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .addToBackStack(null)
            .hide(parent)
            .commit()
    }

    /**
     * In sticker mode the uri reaches the pack only when the path is non-blank, and the activity
     * stays open until the view model emits Done. Otherwise edit-return mode sets the result for
     * the caller; any other case opens DoneActivity. Both of those branches finish the activity.
     */
    private fun deliverResult(resultUri: Uri?, resultPath: String?) {
        if (featureType == FeatureType.STICKER) {
            if (resultUri != null && !resultPath.isNullOrBlank()) {
                viewModel.addStickerToPack(stickerPackId, resultUri)
            }
            return
        }
        if (isNewCutForEdit) {
            val intent = Intent()
            intent.data = resultUri
            setResult(RESULT_OK, intent)
            finish()
        } else {
            val doneIntent = Intent(this, DoneActivity::class.java).apply { data = resultUri }
            startActivity(doneIntent)
            finish()
        }
    }

    private fun handleSave(resultUri: Uri?, resultPath: String?) {
        deliverResult(resultUri, resultPath)
    }

    private fun bindModifyCallbacks(fragment: ModifyFragment?) {
        fragment ?: return
        fragment.setOnApplyClicked { resultUri, resultPath ->
            onModifyApply(resultUri, resultPath)
        }
        fragment.setOnCancelled { onModifyCancelled() }
    }

    /**
     * The modify screen is left only after the user confirms discarding its changes.
     */
    private fun onModifyCancelled() {
        DeleteConfirmDialog.showDiscard(this, layoutInflater, ::returnFromModify)
    }

    /**
     * Apply hands the result to the crop fragment and does not close the modify screen here.
     */
    private fun onModifyApply(resultUri: Uri?, resultPath: String?) {
        cropFragment?.setModifyResult(resultUri, resultPath)
    }

    private fun returnFromModify() {
        closeModifyFragment()
        cropFragment?.performReturnFromModification()
    }

    private fun showExitDialog() {
        val exitDialog = ConfirmDialog.newInstance(
            ConfirmDialogItem(
                R.string.exit_title,
                R.string.exit_message,
                R.string.exit_confirm,
                R.string.exit_cancel
            )
        )
        exitDialog.setCallback(object : ConfirmDialog.ConfirmDialogCallback {
            override fun onPrimaryBtnClick() {
                finish()
            }

            // Declining the exit dialog leaves the activity as it is.
            override fun onSecondaryBtnClick() {
            }
        })
        exitDialog.show(supportFragmentManager, "exit_dialog")
    }

    private fun showCreatePackDialog() {
        val dialog = EditTextDialog.newInstance(
            EditTextDialogItem(
                R.string.new_sticker_pack_title,
                R.string.sticker_pack_name_hint, getString(R.string.sticker_pack_default_name),
                R.string.create_pack
            )
        )
        dialog.setCallback(object :
            EditTextDialog.Listener {
            override fun onEditDone(newValue: String) {
                viewModel.createStickerPack(this@StickerAdjustActivity, newValue)
            }
        })
        dialog.show(supportFragmentManager, "create_new_sticker_pack_dialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // prepare is called before super.onCreate.
        ActivityBootstrap.prepare(this)
        super.onCreate(savedInstanceState)
        binding = ActivityStickerAdjustBinding(null, layoutInflater.inflate(R.layout.activity_sticker_adjust, null)).also { setContentView(it.root) }
        ActivityBootstrap.applyInsets(this, binding.rootLayout, binding.rootLayout)
        menuSelections =
            intent.getParcelableArrayListExtra(EXTRA_MENU_SELECTION)
                ?: menuSelections
        // A missing extra falls back to CUT; an unrecognized name makes valueOf throw
        // IllegalArgumentException.
        featureType =
            intent.getStringExtra(EXTRA_FEATURE_TYPE)?.let { FeatureType.valueOf(it) }
                ?: FeatureType.CUT
        isNewCutForEdit = intent.getBooleanExtra(EXTRA_IS_NEW_CUT_FOR_EDIT, false)
        stickerPackId = intent.getStringExtra(EXTRA_STICKER_PACK_ID)
        stickerPosition = intent.getIntExtra(EXTRA_STICKER_POSITION, 1)
        // A new crop fragment is built only on a fresh start. After recreation the fragment
        // manager restores it, and the block below finds it through the saved keys and re-binds
        // its callbacks.
        if (savedInstanceState == null) {
            val fragment = CropFragment.newInstance(
                menuSelections,
                intent.getStringExtra(EXTRA_IMAGE_PATH),
                intent.getParcelableExtra(EXTRA_IMAGE_URI)
            )
            cropFragment = fragment
            bindCropCallbacks(fragment)
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
        // Re-attach callbacks to fragments restored by the fragment manager
        savedInstanceState?.let {
            (supportFragmentManager.getFragment(it, KEY_CROP_FRAGMENT) as? CropFragment)?.let { f ->
                cropFragment = f
                bindCropCallbacks(f)
            }
            (supportFragmentManager.getFragment(it, KEY_MODIFY_FRAGMENT) as? ModifyFragment)?.let { f ->
                    modifyFragment = f
                    bindModifyCallbacks(f)
                }
        }
        // The intro dialog appears only in CUT mode, and only when the paywall reports it should
        // be shown.
        if (featureType == FeatureType.CUT && paywall.shouldShowIntro()) {
            DeleteConfirmDialog.showIntroDialog(this, layoutInflater)
        }
        subscribeToChanges()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // isAdded guards putFragment, which requires the fragment to be attached to this manager;
        // modifyFragment is null once the modify screen has closed.
        cropFragment?.takeIf { it.isAdded }?.let {
            supportFragmentManager.putFragment(
                outState,
                KEY_CROP_FRAGMENT, it
            )
        }
        modifyFragment?.takeIf { it.isAdded }?.let {
            supportFragmentManager.putFragment(
                outState,
                KEY_MODIFY_FRAGMENT, it
            )
        }
        super.onSaveInstanceState(outState)
    }

    private fun subscribeToChanges() {
        // Events are collected only while the lifecycle is at least STARTED. distinctUntilChanged
        // skips an event equal to the one just handled, so an identical Done or Duplicate is not
        // acted on twice. For Done, the launching intent's extras are copied first and the event's
        // pack id then overrides any earlier stickerPackId.
        viewModel.events().flowWithLifecycle(lifecycle).distinctUntilChanged().onEach { event ->
            when (event) {
                is StickerEvent.Done -> {
                    val doneIntent = Intent(this, DoneActivity::class.java).apply {
                        data = event.uri
                        intent.extras?.let { putExtras(it) }
                        putExtra(EXTRA_STICKER_PACK_ID, event.packId)
                    }
                    startActivity(doneIntent)
                    finish()
                }
                is StickerEvent.Duplicate -> showDuplicateDialog(
                    event.packs,
                    event.packId,
                    event.uri
                )
                else -> {}
            }
        }.launchIn(lifecycleScope)
    }

    fun getSaveDirectory(): String {
        // Sticker output goes to the cache directory, and other output goes to the shared save
        // folder.
        return if (featureType == FeatureType.STICKER) cacheDir.toString() else BitmapUtils.getSaveFolderPath()
    }

    /**
     * The confirm button runs the given action; the secondary button does nothing.
     */
    override fun requireApproval(actionOnApprove: () -> Unit) {
        DeleteConfirmDialog.show(supportFragmentManager, this,
            object : ConfirmDialog.ConfirmDialogCallback {
                override fun onPrimaryBtnClick() {
                    actionOnApprove()
                }

                override fun onSecondaryBtnClick() {
                }
            })
    }

    // Removes the modify screen and shows the crop screen again
    private fun closeModifyFragment() {
        // The crop screen is shown and the modify screen removed in one transaction, then
        // popBackStackImmediate brings the back-stack count back to zero for handleBack. An
        // interstitial ad is requested on each return. Any exception is printed and swallowed, and
        // in that case modifyFragment keeps its old reference.
        try {
            val fm = supportFragmentManager
            fm.beginTransaction()
                .show(cropFragment!!)
                .remove(modifyFragment!!)
                .commit()
            fm.popBackStackImmediate()
            AdHelper.showInterstitial(this)
            modifyFragment = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object Launcher {
        private const val EXTRA_MENU_SELECTION = "menu_selection"
        private const val EXTRA_FEATURE_TYPE = "featureType"
        private const val EXTRA_IS_NEW_CUT_FOR_EDIT = "isNewCutForEdit"
        private const val EXTRA_STICKER_PACK_ID = "stickerPackId"
        private const val EXTRA_STICKER_POSITION = "stickerPosition"
        private const val EXTRA_IMAGE_PATH = "image_path"
        private const val EXTRA_IMAGE_URI = "image_uri"
        private const val KEY_MODIFY_FRAGMENT = "key_modify_fragment"
        private const val KEY_CROP_FRAGMENT = "key_crop_fragment"

        /**
         * Only the menu, path and uri extras are set here. onCreate therefore falls back to CUT
         * mode, no edit-return, a null pack id and sticker position 1.
         */
        fun createIntent(
            context: Context,
            menuSelections: ArrayList<BrushMode>,
            path: String?,
            uri: Uri?,
        ) =
            Intent(context, StickerAdjustActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_MENU_SELECTION, menuSelections)
                putExtra(EXTRA_IMAGE_PATH, path)
                putExtra(EXTRA_IMAGE_URI, uri)
            }
    }
}
