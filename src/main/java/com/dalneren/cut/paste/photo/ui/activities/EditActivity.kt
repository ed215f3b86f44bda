/*
 * Runs a photo editing screen built from a layered image view (editionView), a drawing canvas laid
 * over it for erasing and smoothing, a bottom menu fragment container and one shared slider panel
 * that each tool reconfigures. onCreate wires the views and permission requesters, copies a shared
 * image URI into the intent, then posts a load request to EditViewModel. The view model answers
 * through EditEvent values collected in subscribeToChanges, which toggle the loading overlay,
 * install the base layer, push smoothing previews and, after a save, open DoneActivity. Menu
 * callbacks act on whichever layer editionView reports as selected, and handleBack leaves an
 * active tool mode before it pops menus or offers to exit.
 */
package com.dalneren.cut.paste.photo.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telriro.permissions.MultiplePermissionsRequester

import com.dalneren.cut.paste.photo.ui.fragment.FragmentBottomColorOptionsNew
import com.dalneren.cut.paste.photo.ui.fragment.FragmentBottomDrawingNew
import com.dalneren.cut.paste.photo.ui.fragment.FragmentBottomMenuLayerOptionsNew
import com.dalneren.cut.paste.photo.ui.fragment.FragmentBottomMenuRootNew
import com.dalneren.cut.paste.photo.views.EditLayer

import databinding.ActivityEditionNewBinding
import dialogs.ColorPickerDialog
import dialog.ConfirmDialog
import dialogs.SaveOptionsDialog
import drawing.DrawingCanvas
import events.EditEvent
import state.ViewportState
import model.ConfirmDialogItem
import listeners.EditionScreenListener
import listeners.LayerEventListener
import model.BrushType
import model.SaveFormat
import com.dalneren.cut.paste.photo.R
import utils.ActivityBootstrap
import utils.BitmapOptionsReader
import utils.BitmapUtils
import util.DeleteConfirmDialog
import util.PermissionChecker
import util.fadeIn
import util.fadeOut
import util.setOnSafeClick
import viewmodels.EditOptionsViewModel
import viewmodels.EditViewModel

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import java.io.IOException

/**
 * Implements the listener and callback interfaces for the image view and each bottom menu
 * fragment, so all of them report to this one activity, which owns the binding they act on.
 */
class EditActivity : AppCompatActivity(), LayerEventListener, EditionScreenListener,
    FragmentBottomMenuRootNew.MenuRootCallback,
    FragmentBottomMenuLayerOptionsNew.MenuLayerOptionsCallback,
    FragmentBottomColorOptionsNew.ColorOptionsCallback,
    FragmentBottomDrawingNew.DrawingOptionCallback {

    private lateinit var binding: ActivityEditionNewBinding
    /**
     * Both requesters are built in onCreate because they need the activity instance; every use
     * goes through ?.let, so nothing happens while they are null.
     */
    private var addCutPermission: MultiplePermissionsRequester? = null
    private var savePermission: MultiplePermissionsRequester? = null

    private val editViewModel: EditViewModel by viewModels()
    private val optionsViewModel: EditOptionsViewModel by viewModels()

    /**
     * Current drawing color, starting at red; the color picker updates it, and it is handed to the
     * draw view and to each new drawing fragment.
     */
    private var brushColor: Int = Color.RED

    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity is started. A RESULT_OK reply whose data URI is present is added as a
     * new layer; a cancel or a missing URI is ignored.
     */
    private val imageResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) it.data?.data?.let(::loadImageUri)
        }

    /**
     * Handles the MainActivity launch from onCutNewClick the same way: a returned URI becomes a
     * new layer.
     */
    private val galleryResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) it.data?.data?.let(::loadImageUri)
        }

    /**
     * Enabled from construction, so system back always goes through handleBack instead of
     * finishing the activity directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    /**
     * flowWithLifecycle collects only while the activity is at least STARTED, and the collection
     * ends with lifecycleScope. distinctUntilChanged drops an event equal to the one just handled,
     * so an identical event emitted twice in a row runs once.
     */
    private fun subscribeToChanges() {
        editViewModel.events
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach(::handleEvent)
            .launchIn(lifecycleScope)
        // Undo and redo counts arrive here from reportUndoRedoCount through the options view
        // model.
        optionsViewModel.state.observe(this, ::applyEditState)
    }

    /**
     * Translates view model events into UI changes; Loading and Idle need no data, the others
     * carry a URI, bitmap or error.
     */
    private fun handleEvent(event: EditEvent) {
        when (event) {
            is EditEvent.Loading -> showLoading()
            is EditEvent.Loaded -> {
                hideLoading()
                loadImageUri(event.uri)
            }
            is EditEvent.Preview -> updateCanvasPreview(event.bitmap, event.restore)
            is EditEvent.Finished -> {
                hideLoading()
                val error = event.error
                if (error != null) {
                    showExceptionDialog(error)
                } else {
                    val intent = Intent(this, DoneActivity::class.java)
                    intent.putExtra("featureType", "EDIT")
                    intent.data = event.uri
                    startActivity(intent)
                    finish()
                }
            }
            is EditEvent.BaseLoaded -> {
                hideLoading()
                // The error and the decoded image are checked independently, so an error dialog
                // can appear on top of a loaded base image; that dialog's OK finishes the
                // activity.
                event.error?.let { showErrorDialog(it.message) }
                val decoded = event.decoded
                if (decoded != null) {
                    // The decoder's inSampleSize travels with the bitmap and URI, so the layer
                    // records how far the bitmap was subsampled from its source.
                    val layer = EditLayer()
                    layer.setSampleSize(decoded.options.inSampleSize)
                    layer.setBitmap(decoded.bitmap)
                    layer.setUri(decoded.uri)
                    // The layer is set as the base image, centered in the view and redrawn.
                    binding.editionView.setImageBitmap(layer)
                    binding.editionView.centerImage()
                    binding.editionView.invalidate()
                }
            }
            is EditEvent.Idle -> Unit
        }
    }

    /**
     * Null states are ignored. executePendingBindings applies the new values immediately instead
     * of on the next frame.
     */
    private fun applyEditState(state: ViewportState?) {
        if (state == null) return
        binding.applyState(state)
        binding.executePendingBindings()
    }

    /**
     * With restore false, only the drawing canvas source changes, which gives the live smoothing
     * preview. With restore true, the result is committed: the layer menu is reset, erase mode
     * ends, the slider hides, and the bitmap is written into the selected layer and marked
     * modified.
     */
    private fun updateCanvasPreview(bitmap: Bitmap?, restore: Boolean) {
        bitmap?.let { binding.drawingCanvas.srcBitmap = it }
        binding.drawingCanvas.invalidate()

        if (restore) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (fragment is FragmentBottomMenuLayerOptionsNew) {
                fragment.restoreDefaultState()
            }
            toggleEraseMode(false)
            hideOptionsPanel()
            val selectedLayer = binding.editionView.selectedLayer
            if (selectedLayer != null) {
                selectedLayer.setBitmap(bitmap)
                selectedLayer.options().modified = true
            }
            binding.editionView.invalidate()
        }
    }

    /**
     * ActivityBootstrap.beforeCreate runs before super.onCreate. readSharedImage must run before
     * loadIntentData, because the view model receives this activity's intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityBootstrap.beforeCreate(this)
        super.onCreate(savedInstanceState)
        binding = ActivityEditionNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        addCutPermission = MultiplePermissionsRequester(this, PermissionChecker.addCutPermissions())
        savePermission = MultiplePermissionsRequester(this, PermissionChecker.savePermissions())

        ActivityBootstrap.setup(this)

        bindClickListeners()
        showLoading()

        readSharedImage()

        // Posted to editionView so the load request runs from the view's message queue after
        // onCreate returns. loadIntentData skips it for a recreated activity, so the intent is not
        // reloaded after a configuration change.
        binding.editionView.post { loadIntentData(savedInstanceState) }

        // The root menu is committed without a back stack entry, so a stack count of 0 in
        // handleBack means the root menu is showing.
        showFragment(FragmentBottomMenuRootNew(), false)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        subscribeToChanges()
    }

    /**
     * Replaces whatever is in fragment_container under the tag "MENU_INFERIOR". addToStack decides
     * whether back returns to the previous menu. A failing commit, such as one made after state is
     * saved, is printed and the new fragment is not shown.
     */
    fun showFragment(fragment: Fragment, addToStack: Boolean) {
        try {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, fragment, "MENU_INFERIOR")
                if (addToStack) addToBackStack(null)
            }.commit()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Posted so decoding runs on the view's queue, where editionView has a measured size to decode
     * against.
     */
    fun loadImageUri(uri: Uri) {
        binding.editionView.post { loadImageFromUri(uri) }
    }

    /**
     * Decodes the URI to fit the view's measured width and height and adds it as a new layer; a
     * null decode result is ignored silently, while an IOException shows the exception dialog.
     */
    private fun loadImageFromUri(uri: Uri?) {
        uri?.let {
            try {
                val width: Float = binding.editionView.measuredWidth.toFloat()
                val height: Float = binding.editionView.measuredHeight.toFloat()
                val bitmap: Bitmap? = BitmapUtils.decode(contentResolver, uri, width, height)
                if (bitmap != null) {
                    val layer = EditLayer()
                    layer.setUri(uri)
                    layer.setBitmap(bitmap)
                    val bmpLayer = binding.editionView.bmpLayer
                    // Center the new layer over the base image
                    if (bmpLayer != null && bmpLayer.bitmap != null) {
                        // Offsets use integer division. For example, a 1000x800 base and a 400x300
                        // cut give x = 500 - 200 = 300 and y = 400 - 150 = 250. A cut larger than
                        // the base gets negative offsets. Without a base bitmap, the layer keeps
                        // its default position.
                        val dstWidth = bmpLayer.bitmap.width
                        val newWidth = bitmap.width
                        val dstHeight = bmpLayer.bitmap.height
                        val newHeight = bitmap.height
                        val newX = dstWidth / 2 - newWidth / 2
                        val newY = dstHeight / 2 - newHeight / 2
                        layer.options().setX(newX)
                        layer.options().setY(newY)
                    }
                    binding.editionView.addLayer(layer)
                    // Adding a layer opens the layer options menu on the back stack.
                    showFragment(FragmentBottomMenuLayerOptionsNew(), true)
                    binding.editionView.invalidate()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                showExceptionDialog(e)
            }
        }

    }

    private fun hideOptionsPanel() {
        binding.optionsPanel.root.fadeOut()
    }

    private fun hideLoading() {
        binding.loadingOverlay.visibility = View.GONE
        binding.loadingAnimation.cancelAnimation()
    }

    /**
     * Only a fresh start asks the view model to load from the intent.
     */
    private fun loadIntentData(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            editViewModel.load(this, intent)
        }
    }

    /**
     * A null mode turns drawing off and hides the slider. Otherwise drawing is enabled with
     * brushColor and the slider becomes a 1 to 10 brush size, starting from the current stroke
     * width truncated to an int. The value preview attached by smoothing is detached here.
     */
    override fun onDrawOptionSelected(drawOption: DrawingCanvas.DrawMode?) {
        if (drawOption == null) {
            binding.optionsPanel.root.fadeOut()
            binding.editionView.setDrawing(false)
        } else {
            binding.editionView.setDrawingWithColor(true, brushColor)
            binding.editionView.drawView.setMode(drawOption)
            binding.optionsPanel.label.text = getString(R.string.brush_size)
            binding.optionsPanel.seekBar.setSeekRange(
                binding.editionView.drawView.strokeWidth.toInt(),
                1,
                10
            )
            binding.optionsPanel.seekBar.detachPreview()
            binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
                binding.editionView.drawView.setStrokeWidth(progress)
            }
            binding.optionsPanel.root.fadeIn()
        }
    }

    /**
     * Each adjustment tool repeats one pattern: check for a selected layer, start the slider at
     * that layer's current value, then apply every change live. The listener reads the selection
     * again on each change, so a layer deselected while the panel is open is skipped.
     */
    override fun onBrightnessClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        binding.optionsPanel.label.text = getString(R.string.brightness)
        binding.optionsPanel.seekBar.setSeekRange(
            selectedLayer.options().brightness, 0, 360,
            listOf(100.0f)
        )
        // Brightness runs from 0 to 360; each change marks the layer modified and redraws.
        binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
            val selectedLayer = binding.editionView.selectedLayer
            if (selectedLayer != null && selectedLayer.options() != null) {
                selectedLayer.options().setBrightness(progress)
                selectedLayer.options().modified = true
                binding.editionView.invalidate()
            }
        }
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Rotation runs from -180 to 180 degrees, starting from the layer's current rotation.
     */
    override fun onRotateClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        binding.optionsPanel.label.text = getString(R.string.rotate)
        binding.optionsPanel.seekBar.setSeekRange(
            binding.editionView.selectedLayer.options().rotation,
            -180,
            180
        )
        binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
            val selectedLayer = binding.editionView.selectedLayer
            if (selectedLayer != null && selectedLayer.options() != null) {
                selectedLayer.options().setRotation(progress)
                binding.editionView.invalidate()
            }
        }
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Tone uses the same 0 to 360 slider pattern as brightness.
     */
    override fun onToneClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        binding.optionsPanel.label.text = getString(R.string.tone)
        binding.optionsPanel.seekBar.setSeekRange(
            selectedLayer.options().tone,
            0, 360,
            listOf(180.0f)
        )
        binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
            val selectedLayer = binding.editionView.selectedLayer
            if (selectedLayer != null && selectedLayer.options() != null) {
                selectedLayer.options().setTone(progress)
                selectedLayer.options().modified = true
                binding.editionView.invalidate()
            }
        }
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Saturation uses the same 0 to 360 slider pattern as brightness.
     */
    override fun onSaturationClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        binding.optionsPanel.label.text = getString(R.string.saturation)
        binding.optionsPanel.seekBar.setSeekRange(
            selectedLayer.options().saturation,
            0, 360,
            listOf(100.0f)
        )
        binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
            val selectedLayer = binding.editionView.selectedLayer
            if (selectedLayer != null && selectedLayer.options() != null) {
                selectedLayer.options().setSaturation(progress)
                selectedLayer.options().modified = true
                binding.editionView.invalidate()
            }
        }
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Smoothing enters erase mode first; that sets the drawing canvas source to the selected
     * layer's bitmap, and a mutable ARGB_8888 copy of it goes to the view model. The preview
     * results come back as Preview events.
     */
    override fun onSmoothingClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        toggleEraseMode(true)

        val srcBitmap = binding.drawingCanvas.srcBitmap
        if (srcBitmap != null) {
            val bitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true)
            editViewModel.setSmoothBitmap(bitmap)
        }

        binding.optionsPanel.label.text = getString(R.string.smoothing)
        // Five steps, 0 to 4, with the numeric preview attached. A negative progress is clamped to
        // 0 before it reaches the view model.
        binding.optionsPanel.seekBar.setSeekRange(
            0, 0, 4,
            listOf(0.0f, 1.0f, 2.0f, 3.0f, 4.0f)
        )
        binding.optionsPanel.seekBar.setProgressChangeListener { progress ->
            editViewModel.smooth(
                if (progress > 0) progress else 0
            )
        }
        binding.optionsPanel.seekBar.attachPreview(binding.optionsPanel.valueView)
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Back first leaves an active tool. In layer options, smoothing is undone by the same smooth
     * call the save button uses to commit, but at level 0. Rotate and erase only reset their
     * state. Each of these returns false, so one back press leaves the tool and keeps the layer
     * menu open; a second press deselects the layer.
     */
    private fun handleBack() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        if (fragment is FragmentBottomDrawingNew) {
            binding.editionView.setDrawing(false)
        }

        val resetAndBack: Boolean = if (fragment is FragmentBottomMenuLayerOptionsNew) {
            when {
                fragment.isSmoothSelected() -> {
                    editViewModel.smooth(0, true)
                    fragment.restoreDefaultState()
                    false
                }
                fragment.isRotateSelected() -> {
                    fragment.restoreDefaultState()
                    false
                }
                fragment.isEraseSelected() -> {
                    toggleEraseMode(false)
                    fragment.restoreDefaultState()
                    false
                }
                else -> {
                    fragment.restoreDefaultState()
                    true
                }
            }
        } else {
            true
        }

        // With 0 entries (root menu), back asks before exiting. With 1 entry (a layer menu), the
        // selection is cleared and the menu popped only when no tool was just closed. With more
        // entries, one level is popped.
        when (supportFragmentManager.backStackEntryCount) {
            0 -> {
                val item = ConfirmDialogItem(
                    R.string.exit_dialog_title,
                    R.string.exit_dialog_message,
                    R.string.exit_dialog_confirm,
                    R.string.exit_dialog_cancel
                )
                val confirmDialog = ConfirmDialog.newInstance(item)
                confirmDialog.setCallback(object : ConfirmDialog.ConfirmDialogCallback {
                    override fun onPrimaryBtnClick() = finish()
                    override fun onSecondaryBtnClick() = Unit
                })
                confirmDialog.show(supportFragmentManager, "exit_dialog")
            }
            1 -> {
                hideOptionsPanel()
                if (resetAndBack) {
                    binding.editionView.clearSelection()
                    binding.editionView.invalidate()
                    supportFragmentManager.popBackStack()
                }
            }
            else -> {
                hideOptionsPanel()
                supportFragmentManager.popBackStack()
            }
        }
    }

    private fun bindClickListeners() {
        binding.backBtn.setOnSafeClick { handleBack() }

        // The activity receives the view's zoom and screen callbacks.
        binding.editionView.setZoomUpdate(this)
        binding.editionView.setScreenEvents(this)

        // Undo and redo act only on the drawing canvas history.
        binding.undo.setOnSafeClick { binding.drawingCanvas.undo() }
        binding.redo.setOnSafeClick { binding.drawingCanvas.redo() }

        // Save has three roles, chosen by the current menu. While smoothing, it commits the
        // current slider level. While erasing, it writes the canvas result bitmap and mask into
        // the layer and leaves erase mode. Otherwise it requests save permissions and, once they
        // are granted, shows the save options dialog.
        binding.saveBtn.setOnSafeClick {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            when {
                fragment is FragmentBottomMenuLayerOptionsNew && fragment.isSmoothSelected() -> {
                    val currentProgress = binding.optionsPanel.seekBar.currentProgress
                    editViewModel.smooth(
                        if (currentProgress <= 0) 0 else currentProgress,
                        true
                    )
                }
                fragment is FragmentBottomMenuLayerOptionsNew && fragment.isEraseSelected() -> {
                    val layer = binding.editionView.selectedLayer
                    if (layer != null) {
                        layer.options().modified = true
                        layer.setBitmap(binding.drawingCanvas.resultBitmap)
                        layer.setMask(binding.drawingCanvas.resultMask)
                        binding.editionView.invalidate()
                    }
                    toggleEraseMode(false)
                    fragment.restoreDefaultState()
                    hideOptionsPanel()
                }
                else -> savePermission?.let {
                    PermissionChecker.request(this, it, object : PermissionChecker.PermissionGrantedCallback {
                        override fun onGranted() {
                            showSaveOptionsDialog()
                        }
                    })
                }
            }
        }
    }

    // Moves an image shared via SEND/VIEW from the stream extra into the intent data
    private fun readSharedImage() {
        val intent = getIntent()
        val action = intent.action
        val type = intent.type
        // Applies only when a type is present and the intent has no data yet. API 33 and later use
        // the typed getParcelableExtra, because the untyped form is deprecated there.
        if ((Intent.ACTION_SEND == action || Intent.ACTION_VIEW == action) && type != null && intent.data == null) {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            else
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            // Stored in the activity's own intent, so later code handed this intent finds the URI
            // in its data.
            getIntent().data = uri
        }
    }

    /**
     * Clears every back stack entry and shows the root menu without a stack entry.
     */
    override fun onLayerDeselected() {
        hideOptionsPanel()
        popBackStackNow()
        showFragment(FragmentBottomMenuRootNew(), false)
    }

    /**
     * Any earlier entries are cleared before the layer menu is pushed, so a selected layer's menu
     * always sits alone on the back stack with a count of 1.
     */
    override fun onLayerSelected(layer: EditLayer) {
        hideOptionsPanel()
        popBackStackNow()
        showFragment(FragmentBottomMenuLayerOptionsNew(), true)
    }

    override fun onZoomChanged(text: String, value: Int) = Unit

    /**
     * The "openCutNewForEdit" extra goes to MainActivity, and the URI it returns is added as a
     * layer by galleryResultLauncher.
     */
    override fun onCutNewClick() {
        val intentMainActivity = Intent(this, MainActivity::class.java)
        intentMainActivity.putExtra("openCutNewForEdit", true)
        galleryResultLauncher.launch(intentMainActivity)
    }

    /**
     * The folder picker opens only after the add-cut permissions are granted; its URI is added by
     * imageResultLauncher.
     */
    override fun onAddCutClick() {
        addCutPermission?.let { request ->
            PermissionChecker.request(this, request, object : PermissionChecker.PermissionGrantedCallback {
                override fun onGranted() {
                    imageResultLauncher.launch(Intent(this@EditActivity, FolderCutActivity::class.java))
                }
            })
        }
    }

    /**
     * Erase mode starts from the layer's earlier erase result, and the canvas reports its undo and
     * redo counts. The slider holds tenths of the brush radius: radius 1.25 starts the slider at
     * 12, and progress 12 sets radius 1.2. Progress 0 maps to 0.05 instead of 0.
     */
    override fun onEraserClick() {
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        toggleEraseMode(true, true, true)
        binding.eraseControls.visibility = View.VISIBLE
        val progress = (binding.drawingCanvas.currentBrushRadius * 10).toInt()
        binding.optionsPanel.label.text = getString(R.string.eraser_size)
        binding.optionsPanel.seekBar.setSeekRange(progress, 0, 30)
        binding.optionsPanel.seekBar.detachPreview()
        binding.optionsPanel.seekBar.setProgressChangeListener { newProgress ->
            val radius = if (newProgress > 0) newProgress / 10f else 0.05f
            binding.drawingCanvas.setBrushRadius(radius)
        }
        binding.optionsPanel.root.fadeIn()
    }

    /**
     * Switching on needs a selected layer and does nothing without one. The canvas source becomes
     * the layer bitmap, and the starting image is the layer's resultBitmap if it has one,
     * otherwise a copy decoded at the view's size. A decode failure is printed and leaves that
     * copy null. restoreBitmap chooses between loading that image and resetting the canvas.
     */
    fun toggleEraseMode(enabled: Boolean, restoreBitmap: Boolean = false, trackUndoRedo: Boolean = false) {

        val selectedLayer = binding.editionView.selectedLayer
        if (enabled) {
            if (selectedLayer != null) {
                var cloneCrop: Bitmap? = null
                try {
                    val measuredWidth = binding.editionView.getMeasuredWidth()
                    val measuredHeight = binding.editionView.getMeasuredHeight()
                    cloneCrop = selectedLayer.decode(this.contentResolver, measuredWidth, measuredHeight)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                binding.drawingCanvas.srcBitmap = selectedLayer.bitmap
                val resultBitmap: Bitmap? = selectedLayer.resultBitmap
                if (resultBitmap != null) {
                    cloneCrop = resultBitmap
                }
                if (restoreBitmap) {
                    binding.drawingCanvas.setBitmap(cloneCrop)
                } else {
                    binding.drawingCanvas.reset()
                }
                if (trackUndoRedo) {
                    binding.drawingCanvas.setOnUndoRedoCountChange { undo, redo -> reportUndoRedoCount(undo, redo) }
                }
                // The CLEAR brush type makes strokes erase on the canvas.
                binding.drawingCanvas.setBrushType(BrushType.CLEAR)
                binding.drawingCanvas.setVisibility(View.VISIBLE)
            }
        } else {
            // Switching off runs with or without a selection: it hides the erase controls and
            // canvas, stops drawing, and marks any selected layer modified.
            binding.eraseControls.setVisibility(View.GONE)
            if (selectedLayer != null) {
                selectedLayer.options().modified = true
            }
            binding.drawingCanvas.setDrawing(false, true)
            binding.drawingCanvas.setVisibility(View.GONE)
            binding.editionView.invalidate()
        }
    }

    /**
     * The counts are wrapped in a ViewportState and pass through the options view model's LiveData
     * to applyEditState.
     */
    private fun reportUndoRedoCount(undoCount: Int, redoCount: Int) {
        optionsViewModel.setCounts(ViewportState(undoCount, redoCount))
    }

    /**
     * Flips first leave erase mode and hide the slider, even when no layer is selected.
     */
    override fun onFlipVClick() {
        toggleEraseMode(false)
        hideOptionsPanel()
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer != null && selectedLayer.options() != null) {
            selectedLayer.flipVertical()
            binding.editionView.invalidate()
        }
    }

    override fun onFlipHClick() {
        toggleEraseMode(false)
        hideOptionsPanel()
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer != null && selectedLayer.options() != null) {
            selectedLayer.flipHorizontal()
            binding.editionView.invalidate()
        }
    }

    /**
     * Removal happens only after confirmation. Popping the whole back stack then returns the
     * container to the root menu, which was committed without an entry.
     */
    override fun onDeleteClick() {
        toggleEraseMode(false)
        hideOptionsPanel()
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return

        DeleteConfirmDialog.show(supportFragmentManager, this, object : ConfirmDialog.ConfirmDialogCallback {
            override fun onPrimaryBtnClick() {
                binding.editionView.removeSelectedLayer()
                binding.editionView.invalidate()
                popBackStackNow()
            }

            override fun onSecondaryBtnClick() {}
        })
    }

    /**
     * The drawing menu is created with the current brush color and pushed onto the back stack.
     */
    override fun onDrawClick() {
        showFragment(FragmentBottomDrawingNew(brushColor), true)
    }

    /**
     * The color menu opens only when a layer is selected, after erase mode and the slider are
     * closed.
     */
    override fun onColorClick() {
        toggleEraseMode(false)
        hideOptionsPanel()
        val selectedLayer = binding.editionView.selectedLayer
        if (selectedLayer == null || selectedLayer.options() == null) return
        showFragment(FragmentBottomColorOptionsNew(), true)
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
     */
    private fun popBackStackNow() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Shows the exception class name as the title and its message as the body. The dialog cannot
     * be cancelled, and OK only closes it, so the editor stays open.
     */
    fun showExceptionDialog(exception: Throwable) {
        AlertDialog.Builder(this)
            .setMessage(exception.message)
            .setTitle(exception::class.java.name)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> }
            .show()
    }

    /**
     * Unlike showExceptionDialog, OK here finishes the activity, and the dialog cannot be
     * cancelled any other way.
     */
    private fun showErrorDialog(message: String?) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> finish() }
            .show()
    }

    private fun showLoading() {
        binding.loadingAnimation.playAnimation()
        binding.loadingOverlay.visibility = View.VISIBLE
    }

    /**
     * Reads the source image bounds from the intent and offers five sizes, dividing both sides by
     * 1 through 5. For example, 3000x2000 gives 3000x2000, 1500x1000, 1000x666, 750x500 and
     * 600x400. Any exception is printed and recorded to Crashlytics, and no dialog appears.
     */
    private fun showSaveOptionsDialog() {
        try {
            val imageSize = BitmapOptionsReader(this).getBitmapOptions(intent, 0, 0)
            val sizes = ArrayList<String>()
            for (divisor in 1..5) {
                sizes.add("${imageSize.outWidth / divisor}x${imageSize.outHeight / divisor}")
            }
            val saveOptionsDialog = SaveOptionsDialog.newInstance(sizes.toTypedArray())
            saveOptionsDialog.setCallback(object : SaveOptionsDialog.SaveOptionsCallback {
                override fun onSaveOptionSelected(selectedFormat: SaveFormat, selectedSize: String, sizeIndex: Int) {
                    // The dialog index starts at 0, so adding 1 turns it back into the divisor
                    // used for that size string. PNG maps to PNG, and every other format is saved
                    // as JPEG.
                    val actualIndex = sizeIndex + 1
                    val compressFormat = if (selectedFormat == SaveFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                    editViewModel.save(this@EditActivity, intent, binding.editionView, actualIndex, compressFormat)
                }
            })
            saveOptionsDialog.show(supportFragmentManager, "save_options_dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * A picked color becomes brushColor for later drawing, goes to the draw view if one exists,
     * and updates the drawing menu when that menu is showing.
     */
    override fun onChooseColorClick() {
        val colorPickerDialog = ColorPickerDialog.newInstance(brushColor)
        colorPickerDialog.setCallback(object : ColorPickerDialog.ColorPickerCallback {
            override fun onColorPicked(color: Int) {
                brushColor = color
                binding.editionView.drawView?.setAbsoluteColor(color)

                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment is FragmentBottomDrawingNew) {
                    fragment.setCurrentColor(color)
                }
            }
        })
        colorPickerDialog.show(supportFragmentManager, "color_options_dialog")
    }
}
