/*
 * Hosts the cut-out selection screen: it loads one source image, lets the user outline a region
 * with freehand, rectangle or ellipse tools, and hands the original plus the drawn mask to the
 * host through callbacks. Image loading runs before view-model observation, because observation
 * starts background segmentation from the loaded bitmap. Segmentation results arrive through
 * CropViewModel.viewState and decide when cancelling is allowed. The save button is disabled on
 * tap and re-enabled once the modify callback fires or the user backs out of the empty-selection
 * dialog. The host is expected to call performReturnFromModification and setModifyResult after its
 * modify step.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import com.dalneren.cut.paste.photo.R
import model.BrushMode
import com.dalneren.cut.paste.photo.draw.SerializablePath
import com.dalneren.cut.paste.photo.utils.BitmapLoader
import util.DeleteConfirmDialog
import com.dalneren.cut.paste.photo.utils.ImageLoader
import util.hide
import util.showSnackbar
import util.dataBinding
import databinding.FragmentCropBinding
import com.dalneren.cut.paste.photo.viewmodels.CropViewModel
import com.dalneren.cut.paste.photo.viewmodels.UiState
import com.dalneren.cut.paste.photo.viewmodels.CropViewState

class CropFragment : Fragment() {
    private val binding: FragmentCropBinding by dataBinding(R.layout.fragment_crop)
    private val cropViewModel: CropViewModel by viewModels()

    private var bitmapFromURL: Bitmap? = null
    private var pureSegmented: Bitmap? = null
    /**
     * Set by any Success or Error view state; it gates the back-press cancel and survives
     * recreation through onSaveInstanceState.
     */
    var isSegmentationCompleted = false
        private set
    private var smartSelected = false
    private var brushMode: BrushMode = BrushMode.FREEHAND
    private var shapeMode: Int = ADD_SHAPE_MODE
    /**
     * Default when the arguments carry no list; only FREEHAND, RECTANGLE and ELLIPSE map to
     * toolbar views, so other entries have no visible effect here.
     */
    private var selections: ArrayList<BrushMode> = arrayListOf(
        BrushMode.FREEHAND,
        BrushMode.SMART,
        BrushMode.RECTANGLE,
        BrushMode.ELLIPSE,
        BrushMode.CIRCLE,
        BrushMode.ERASER,
        BrushMode.BRUSH
    )
    var onSaveClicked: ((Uri?, String?) -> Unit)? = null
    /**
     * Receives the original bitmap, the mask read from cropView.savedBitmap, and
     * cropView.borderPath, in that order.
     */
    var onGoModifyClicked: ((Bitmap, Bitmap, SerializablePath) -> Unit)? = null
    var onCancelled: (() -> Unit)? = null

    private var imageUri: Uri? = null
    private var imagePath: String? = null

    /**
     * Always enabled, so every back press is consumed; onCancelled is invoked only after
     * segmentation has finished, and earlier presses do nothing.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isSegmentationCompleted) {
                onCancelled?.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each value comes from newInstance; a missing menu list keeps the default selections.
        arguments?.let {
            selections = it.getParcelableArrayList(KEY_MENU_SELECTION) ?: selections
            imagePath = it.getString(KEY_BITMAP_PATH)
            imageUri = it.getParcelable(KEY_IMAGE_URI)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroy() {
        // Releases the view model's resources before the fragment itself is torn down.
        cropViewModel.release()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_IS_SEGMENTATION_COMPLETED, isSegmentationCompleted)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the image must be loaded by handleImagePathIntent before observeViewModel
        // reads bitmapFromURL, and handleFreeHandClick runs last so the toolbar starts in freehand
        // mode.
        initBackPress()
        initSegmentationState(savedInstanceState)
        initMenuVisibilities()
        initSelectionView()
        handleImagePathIntent()
        initClickListeners()
        initShapeReadyListeners()
        observeViewModel()
        handleFreeHandClick() // Set initial mode
    }

    private fun initBackPress() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun initSegmentationState(savedInstanceState: Bundle?) {
        // On a fresh start there is no saved state, so the flag keeps its default of false.
        savedInstanceState ?: return
        isSegmentationCompleted = savedInstanceState.getBoolean(KEY_IS_SEGMENTATION_COMPLETED, false)
    }

    private fun initMenuVisibilities() {
        // Hides a tool button whose mode is missing from selections; for example, selections of
        // only RECTANGLE hides the manual and ellipse buttons.
        BrushMode.values().forEach { mode ->
            when (mode) {
                BrushMode.FREEHAND -> if (!selections.contains(mode)) binding.manualView.hide()
                BrushMode.RECTANGLE -> if (!selections.contains(mode)) binding.rectangleView.hide()
                BrushMode.ELLIPSE -> if (!selections.contains(mode)) binding.ellipseView.hide()
                else -> {}
            }
        }
    }

    private fun initSelectionView() {
        binding.cropView.apply {
            setMode(brushMode)
            setMaskKind(shapeMode, brushMode)
        }
    }

    private fun initClickListeners() {
        binding.apply {
            rectangleView.setOnClickListener { handleRectClick() }
            ellipseView.setOnClickListener { handleOvalClick() }
            manualView.setOnClickListener { handleFreeHandClick() }
            saveView.setOnClickListener { handleSaveClick() }
            cancelView.setOnClickListener { onCancelled?.invoke() }
            brushToolView.setOnClickListener {
                DeleteConfirmDialog.showHelp(requireContext(), layoutInflater, true)
            }
        }
    }

    private fun initShapeReadyListeners() {
        // Registered with an empty body; shape completion triggers no processing in this fragment.
        binding.cropView.setOnShapeReadyListener { /* Not used for processing here */ }
    }

    private fun handleFreeHandClick() {
        setActiveBrushMode(BrushMode.FREEHAND)
        setSelectionViewShapeMode(brushMode)
        activateMode(brushMode)
    }

    private fun handleImagePathIntent() {
        // A path argument takes priority; the URI is used only when the path is null, and is
        // turned into a path by ImageLoader before loading. If both are null, no image is set and
        // no error is shown.
        imagePath?.let { setSelectionBitmap(it) } ?: imageUri?.let { uri ->
            context?.let {
                setSelectionBitmap(ImageLoader.loadFromUri(it, uri))
            }
        }
    }

    private fun handleRectClick() {
        setActiveBrushMode(BrushMode.RECTANGLE)
        setSelectionViewShapeMode(brushMode)
        activateMode(brushMode)
    }

    private fun handleOvalClick() {
        setActiveBrushMode(BrushMode.ELLIPSE)
        setSelectionViewShapeMode(brushMode)
        activateMode(brushMode)
    }

    private fun activateMode(mode: BrushMode) {
        binding.cropView.setMode(mode)
    }

    private fun handleSaveClick() {
        // Disabled first so repeated taps cannot open the modify screen or dialog twice.
        setSaveClickState(false)
        if (!isDrawBitmapEmpty()) {
            showModifyScreen()
        } else {
            showAreYouSureDialog()
        }
    }

    private fun isDrawBitmapEmpty(): Boolean {
        // Refreshes the mask and border path before savedBitmap is read; the dialog branch repeats
        // the same sequence after clearing the canvas.
        binding.cropView.backupImage()
        binding.cropView.buildBorderPath()
        return binding.cropView.savedBitmap?.let { current ->
            val emptyBitmap = current.config?.let { Bitmap.createBitmap(current.width, current.height, it) }
            current.sameAs(emptyBitmap)
        } ?: false
    }

    private fun showModifyScreen() {
        bitmapFromURL?.let { actual ->
            binding.cropView.savedBitmap?.let { mask ->
                setSaveClickState(true)
                onGoModifyClicked?.invoke(actual, mask, binding.cropView.borderPath)
            }
        }
    }

    private fun showAreYouSureDialog() {
        // If the dialog cannot be shown, the catch block takes the same path as confirming it:
        // clear, rebuild, and continue with an empty mask.
        try {
            DeleteConfirmDialog.showAreYouSure(
                requireContext(), layoutInflater,
                {
                    binding.cropView.clearCanvas()
                    binding.cropView.backupImage()
                    binding.cropView.buildBorderPath()
                    showModifyScreen()
                },
                {
                    // Declining returns the user to editing, so saving must work again.
                    setSaveClickState(true)
                })
        } catch (e: Exception) {
            e.printStackTrace()
            binding.cropView.clearCanvas()
            binding.cropView.backupImage()
            binding.cropView.buildBorderPath()
            showModifyScreen()
        }
    }

    private fun setSaveClickState(enabled: Boolean) {
        binding.saveView.isClickable = enabled
    }

    private fun setActiveBrushMode(mode: BrushMode) {
        brushMode = mode
        // The help button is shown only for freehand mode.
        binding.brushToolView.isVisible = brushMode == BrushMode.FREEHAND
        // All three tool buttons are dimmed and deselected first, then only the active one is
        // restored. For example, RECTANGLE leaves the rectangle button selected and normal and the
        // other two dimmed. A mode without a button, such as SMART, leaves all three dimmed.
        binding.rectangleView.setDimmedState()
        binding.ellipseView.setDimmedState()
        binding.manualView.setDimmedState()
        binding.rectangleView.isSelected = false
        binding.ellipseView.isSelected = false
        binding.manualView.isSelected = false

        val selectedView = when (brushMode) {
            BrushMode.RECTANGLE -> binding.rectangleView
            BrushMode.ELLIPSE -> binding.ellipseView
            BrushMode.FREEHAND -> binding.manualView
            else -> null
        }

        selectedView?.apply {
            isSelected = true
            setNormalState()
        }
    }

    private fun setSelectionViewShapeMode(mode: BrushMode) {
        // Always passes ADD_SHAPE_MODE, whatever the shapeMode field holds.
        binding.cropView.setMaskKind(ADD_SHAPE_MODE, mode)
    }

    private fun setSelectionBitmap(path: String?) {
        if (!path.isNullOrEmpty()) {
            // MAX_SIZE is passed to the loader with the path; a null result or a zero width or
            // height falls through to the error snackbar.
            bitmapFromURL = BitmapLoader.load(path, MAX_SIZE)
            bitmapFromURL?.let { bitmap ->
                if (bitmap.width != 0 && bitmap.height != 0) {
                    binding.cropView.setImageBitmap(bitmap)
                    return
                }
            }
            context?.let {
                binding.root.showSnackbar(
                    getString(R.string.image_load_error),
                    callback = object : Snackbar.Callback() {
                        override fun onShown(sb: Snackbar?) {
                            super.onShown(sb)
                        }

                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            // Dismissing the load-error snackbar finishes the whole host activity,
                            // not only this fragment.
                            requireActivity().finish()
                        }
                    })
            }
        } else context?.let {
            binding.root.showSnackbar(
                getString(R.string.image_load_error),
                callback = object : Snackbar.Callback() {
                    override fun onShown(sb: Snackbar?) {
                        super.onShown(sb)
                    }

                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        requireActivity().finish()
                    }
                })
        }
    }

    private fun observeViewModel() {
        // Runs only if an image was loaded; it shows Loading(0) and executes the binding at once,
        // then starts segmentation on the source bitmap.
        bitmapFromURL?.let { bitmap ->
            binding.state = UiState(CropViewState.Loading(0))
            binding.executePendingBindings()
            cropViewModel.setSourceBitmap(bitmap)
        }

        cropViewModel.viewState.observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            binding.state = UiState(state)
            binding.executePendingBindings()
            when (state) {
                is CropViewState.Success -> {
                    // Cancel becomes clickable only in a terminal state; Loading and any other
                    // state disable it.
                    binding.cancelView.isClickable = true
                    isSegmentationCompleted = true
                    pureSegmented = state.bitmap

                    // The segmented bitmap is always stored, but it is pushed to the crop view
                    // only when smartSelected is true.
                    if (smartSelected) pureSegmented?.let {
                        binding.cropView.setSegmentedBitmap(it)
                    }
                }
                is CropViewState.Error -> {
                    binding.cancelView.isClickable = true
                    isSegmentationCompleted = true

                    // An error is treated as finished and immediately cancels out of the screen.
                    onCancelled?.invoke()
                }
                else -> binding.cancelView.isClickable = false
            }
        }
    }

    fun performReturnFromModification() {
        bitmapFromURL?.let { bitmap ->
            binding.cropView.loadBitmap(bitmap)
        }

        // Clicking the manual button runs handleFreeHandClick through its listener, so the toolbar
        // and crop view return to freehand mode after the original image is reloaded.
        binding.manualView.performClick()
    }

    fun setModifyResult(uri: Uri?, path: String?) {
        // Passes the modify step's result straight to the host's save callback.
        onSaveClicked?.invoke(uri, path)
    }

    companion object {
        private const val MAX_SIZE: Int = 1000
        const val SINGLE_SHAPE_MODE = 1
        /**
         * Mask kind passed to cropView.setMaskKind at setup and on every tool change.
         */
        const val ADD_SHAPE_MODE = 2

        const val KEY_MENU_SELECTION = "menu_selection"
        const val KEY_IS_SEGMENTATION_COMPLETED = "key_is_segmentation_completed"

        const val KEY_BITMAP_PATH = "image_path"
        const val KEY_IMAGE_URI = "image_uri"

        @JvmStatic
        fun newInstance(
            menuSelections: ArrayList<BrushMode>,
            bitmapPath: String?,
            uri: Uri?
        ): CropFragment {
            // Arguments are read back in onCreate under the same keys, so the image and menu
            // survive fragment recreation.
            val cutFragment = CropFragment()
            val args = Bundle()
            args.putParcelableArrayList(KEY_MENU_SELECTION, menuSelections)
            args.putString(KEY_BITMAP_PATH, bitmapPath)
            args.putParcelable(KEY_IMAGE_URI, uri)

            cutFragment.arguments = args
            return cutFragment
        }
    }
}
