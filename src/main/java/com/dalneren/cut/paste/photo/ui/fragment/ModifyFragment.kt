/*
 * Edits a cut-out image and exports it: a result view draws the source bitmap through a mask and
 * border path, a modify view refines the mask with brush, auto erase and offset tools, and the
 * user can also set the border width and colour and add texts and stickers. The UI mode is held in
 * five EditOptionsViewModel states (screen, option, viewport, brush, apply); click handlers change
 * those states, and the observers push each change into the data binding. The host must call
 * setActualBitmap, setMaskBitmap, setBorderPath and the callback setters before the view is
 * created, because onViewCreated reads them. On a fresh start both bitmaps are cached as PNG
 * files; their paths, the border path and a parcelable screen snapshot go into the saved bundle,
 * so onCreate and initResultView can rebuild the images after recreation. The back button and the
 * cancel button both go through onCancelClick, which leaves the open tool first and calls
 * onCancelled only from the main option screen.
 */
package com.dalneren.cut.paste.photo.ui.fragment

import adapter.BorderColorAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.toColorInt
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvalia.canvastext.TextLibHelper
import com.elvalia.sticker.StickerView
import databinding.FragmentModifyBinding
import com.dalneren.cut.paste.photo.draw.SerializablePath
import com.dalneren.cut.paste.photo.ui.activities.StickerAdjustActivity
import com.dalneren.cut.paste.photo.views.OptionItemView
import data.ImageFile
import data.ModifyScreenSavedState
import data.SaveRequest
import data.TextItemConfig
import data.TextItemConfigs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import keyboard.closeStickerKeyboard
import keyboard.openStickerKeyboard
import model.BrushType
import model.OptionType
import model.SaveFormat
import com.dalneren.cut.paste.photo.R
import state.ApplyState
import state.BrushState
import state.ModifyScreenState
import state.OptionContainerState
import state.TextItem
import state.ViewportState
import util.BitmapSaver
import utils.BitmapUtils
import util.IdGenerator
import util.TextItemMapper
import util.UriWriter
import util.addDisposable
import util.dataBinding
import util.getDimensionPx
import util.getScreenHeight
import util.ifNotNull
import util.ifNull
import util.resizeToFrame
import util.setOnSafeClick
import viewmodels.EditOptionsViewModel
import java.io.File
import java.util.ArrayList

class ModifyFragment : Fragment() {

    private val binding: FragmentModifyBinding by dataBinding(R.layout.fragment_modify)

    /**
     * Outline drawn around the cut-out and passed to resultView.setImages; it comes from
     * setBorderPath or the saved bundle, and after an applied mask edit it is replaced by
     * modifyView.borderPath.
     */
    private var borderPath = SerializablePath()

    /**
     * Written once, after the first layout pass of the adjust container, by
     * measureOptionContainerBottomPosition.
     */
    private var adjustContainerHeight = 0f

    /**
     * Receives the Uri of the written image and the file name chosen in handleSaveClick.
     */
    private var onApplyClicked: ((Uri, String) -> Unit)? = null
    private var onCancelled: (() -> Unit)? = null

    /**
     * Supplied by the host; when they are null or recycled, initResultView decodes them again from
     * the cached file paths below.
     */
    private var actualBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null

    /**
     * Filled asynchronously by saveInitialBitmapToFile, so they stay null until the first PNG
     * write succeeds; they are stored in the saved bundle.
     */
    private var actualImagePath: String? = null
    private var maskImagePath: String? = null

    /**
     * Set to USED when an adjust tool or the outline tool is opened; nothing here sets them back
     * to NOT_USED.
     */
    private var isAdjustUsed = NOT_USED
    private var isOutlineUsed = NOT_USED
    /**
     * Holds the PNG save subscriptions; it is cleared in onDestroy.
     */
    private val fragmentDisposable = CompositeDisposable()

    /**
     * Hosts the text and sticker layer: it is initialised in initEmojiState and saves its state
     * with the sticker container in onSaveInstanceState.
     */
    private val textLibHelper = TextLibHelper()
    private val viewModel by viewModels<EditOptionsViewModel>()
    /**
     * Non-null only after recreation; it supplies the border colour index, the border size and the
     * saved texts.
     */
    private var modifyScreenSavedState: ModifyScreenSavedState? = null
    /**
     * Stays null when no activity is attached in initBitmapSaver; saveInitialBitmapToFile then
     * does nothing.
     */
    private var bitmapSaver: BitmapSaver? = null

    /**
     * Created on first use in initColorRecyclerView; a tapped item's hex string is parsed with
     * toColorInt, which throws on an unparseable value.
     */
    private val borderColorAdapter: BorderColorAdapter by lazy {
        BorderColorAdapter().apply {
            setOnItemClick {
                binding.resultView.setBorderColor(it.colorHex.toColorInt())
            }
        }
    }

    /**
     * Enabled from the start, so while it is registered every back press is routed to
     * onCancelClick.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onCancelClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment restores fields here; the cast below relies on
        // onSaveInstanceState always writing KEY_BORDER_PATH.
        if (savedInstanceState == null) return
        modifyScreenSavedState =
            savedInstanceState.getParcelable(KEY_MODIFY_SCREEN_VIEW_STATE)

        borderPath = savedInstanceState.getSerializable(
            KEY_BORDER_PATH
        ) as SerializablePath

        actualImagePath = savedInstanceState.getString(KEY_ACTUAL_IMAGE_PATH)
        maskImagePath = savedInstanceState.getString(KEY_MASK_IMAGE_PATH)
    }

    override fun onDestroy() {
        fragmentDisposable.clear()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reads the same parcel again, because the bindings are needed before the view model
        // observers are attached; missing parts fall back to the main screen, option container, 0
        // of 0 undo steps, apply enabled and the PAINT brush.
        val viewState = savedInstanceState?.getParcelable<ModifyScreenSavedState>(
            KEY_MODIFY_SCREEN_VIEW_STATE
        )
        binding.apply {
            lifecycleOwner = this@ModifyFragment.viewLifecycleOwner
            bindOption(viewState?.optionState ?: OptionContainerState(OptionType.OPTION))
            bindViewport(viewState?.viewportState ?: ViewportState(utIndex = 0, utTotalCount = 0))
            bindApply(viewState?.applyState ?: ApplyState(state = true))
            bindBrush(viewState?.brushState ?: BrushState(brushType = BrushType.PAINT))
            bindScreenState(
                viewState?.screenState ?: ModifyScreenState(screenView = true)
            )
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBackPress()
        // Must run after onCreate has restored modifyScreenSavedState, otherwise the saved colour
        // selection is lost.
        initColorRecyclerView()
        measureOptionContainerBottomPosition()
        initMaskEditClickListeners()
        initBorderClickListeners()
        initTextClickListeners()
        initEmojiClickListeners()
        initSaveClickListener()
        initBorderSeekBar()
        // initResultView re-decodes missing bitmaps from the cached paths, and initModifyView
        // reads the same fields, so these two calls keep this order.
        initResultView(savedInstanceState)
        initModifyView()
        observeUI()
        // bitmapSaver has to exist before cacheBitmapsIfNeed runs, or the initial PNG caching is
        // skipped.
        initBitmapSaver()
        cacheBitmapsIfNeed(savedInstanceState)
    }

    /**
     * Each observer ignores null values, binds the new state and calls executePendingBindings so
     * the layout reflects the state immediately.
     */
    private fun observeUI() {
        viewModel.screenState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.apply {
                bindScreenState(it)
                executePendingBindings()
            }
        }
        viewModel.optionState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val optionType = it.optionType
            // The reset tab row is visible only for the MODIFY, AUTO_ERASE and OFFSET tools.
            binding.resetTabLayout.visibility = if (
                optionType == OptionType.MODIFY ||
                optionType == OptionType.AUTO_ERASE ||
                optionType == OptionType.OFFSET
            ) View.VISIBLE else View.GONE

            setupOptionsButtonState(optionType)
            binding.apply {
                bindOption(it)
                executePendingBindings()
            }
        }

        viewModel.viewportState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.apply {
                bindViewport(it)
                executePendingBindings()
            }
        }

        viewModel.brushState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.apply {
                bindBrush(it)
                // Besides being bound, the brush type is pushed straight into modifyView.
                modifyView.setBrushType(it.brushType)
                executePendingBindings()
            }
        }

        viewModel.applyState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding.apply {
                bindApply(it)
                executePendingBindings()
            }
        }
    }

    /**
     * Stores the measured height of the adjust container after its first layout
     * */
    private fun measureOptionContainerBottomPosition() {
        // The listener removes itself on its first callback, so only the first measured height is
        // kept and later layout changes are ignored.
        binding.adjustContainerViewGroup.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                adjustContainerHeight = binding.adjustContainerViewGroup.measuredHeight.toFloat()
                binding.adjustContainerViewGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun initBitmapSaver() {
        activity?.let { bitmapSaver = BitmapSaver(it.applicationContext) }
    }

    /**
     * The six option buttons whose selection look setupOptionsButtonState resets together.
     */
    private fun getAllOptionsView(): List<OptionItemView> = listOf(
        binding.adjustView,
        binding.autoEraserView,
        binding.offsetView,
        binding.textView,
        binding.emojiView,
        binding.outlineView
    )

    /**
     * OFFSET and AUTO_ERASE clear all six buttons and then highlight only their own button. Any
     * other type clears isSelected but calls selectionOn on every button.
     */
    private fun setupOptionsButtonState(options: OptionType) {
        when (options) {
            OptionType.OFFSET -> {
                getAllOptionsView().forEach {
                    it.isSelected = false
                    it.selectionOff()
                }
                binding.offsetView.isSelected = true
                binding.offsetView.selectionOn()

            }
            OptionType.AUTO_ERASE -> {
                getAllOptionsView().forEach {
                    it.isSelected = false
                    it.selectionOff()
                }
                binding.autoEraserView.isSelected = true
                binding.autoEraserView.selectionOn()
            }
            else -> {
                getAllOptionsView().forEach {
                    it.isSelected = false
                    it.selectionOn()
                }
            }
        }
    }

    /**
     * Bind the border color adapter and restore the selected color
     * */
    private fun initColorRecyclerView() {
        binding.bindColorAdapter(borderColorAdapter)
        // Restores the selected border colour only after recreation.
        modifyScreenSavedState?.let {
            borderColorAdapter.setSelectedColor(it.selectedBorderColorIndex)
        }
    }

    /**
     * These setters only store values; views read them in onViewCreated, so calling them
     * afterwards does not refresh the screen.
     */
    fun setActualBitmap(actualBitmap: Bitmap) {
        this.actualBitmap = actualBitmap
    }

    fun setMaskBitmap(maskBitmap: Bitmap) {
        this.maskBitmap = maskBitmap
    }

    fun setBorderPath(borderPath: SerializablePath) {
        this.borderPath = borderPath
    }

    fun setOnCancelled(onCancelled: (() -> Unit)?) {
        this.onCancelled = onCancelled
    }

    fun setOnApplyClicked(onApplyClicked: ((Uri, String) -> Unit)?) {
        this.onApplyClicked = onApplyClicked
    }

    fun getOnCancelled(): (() -> Unit)? {
        return onCancelled
    }

    fun getOnApplyClicked(): ((Uri, String) -> Unit)? {
        return onApplyClicked
    }

    private fun cacheBitmapsIfNeed(savedInstanceState: Bundle?) {
        // The saved bundle is passed to ifNull so the PNG caching runs on a fresh start only;
        // after recreation the paths restored in onCreate are kept.
        savedInstanceState.ifNull {
            saveInitialBitmapToFile(actualBitmap, false)
            saveInitialBitmapToFile(maskBitmap, true)
        }
    }

    /**
     * Writes the bitmap as a PNG on the io scheduler and handles the result on the main thread. On
     * success the file path goes into maskImagePath or actualImagePath; a failure keeps the
     * previous path. handleModifyApplyClick calls this again with the edited mask, so
     * maskImagePath follows the latest applied mask once that write ends.
     */
    private fun saveInitialBitmapToFile(bitmap: Bitmap?, isMask: Boolean) {
        bitmapSaver?.let {
            val disposable = it.saveBitmap(
                SaveRequest(
                    bitmap,
                    SaveFormat.PNG,
                    R.string.save_directory
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.isSuccess()) {
                            // A null info value leaves the stored path null.
                            val image = result.getInfo() as ImageFile?
                            if (isMask) {
                                maskImagePath = image?.getFilePath()

                            } else {
                                actualImagePath = image?.getFilePath()
                            }
                        }
                    },
                    { error ->

                    }
                )
            // Tracked so that onDestroy disposes a save that is still running.
            fragmentDisposable.addDisposable(disposable)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Emoji and text containers are not restored, the option container is saved instead
        val optionState =
            if (isContainerEmojiOrText()) OptionContainerState(OptionType.OPTION)
            else viewModel.optionState.value ?: OptionContainerState(OptionType.OPTION)

        // Constructor order is border seek progress, colour index, option, viewport, brush, screen
        // and apply states, then the text configs; initResultView and initBorderSeekBar read these
        // back.
        val stateCache = ModifyScreenSavedState(
            binding.borderSeekLayout.seekBar.currentProgress,
            borderColorAdapter.selectedColorIndex, optionState, viewModel.viewportState.value,
            viewModel.brushState.value, viewModel.screenState.value, viewModel.applyState.value,
            TextItemConfigs(
                provideTextItemConfigList()
            )
        )
        outState.putParcelable(
            KEY_MODIFY_SCREEN_VIEW_STATE,
            stateCache
        )

        outState.putSerializable(
            KEY_BORDER_PATH, borderPath
        )

        // Either path may still be null here if its PNG write has not finished.
        outState.putString(KEY_ACTUAL_IMAGE_PATH, actualImagePath)
        outState.putString(KEY_MASK_IMAGE_PATH, maskImagePath)

        // Persists the stickers and text layer that initEmojiState restores through
        // textLibHelper.initialize.
        textLibHelper.saveState(outState, binding.modifyStickerViewContainer, null)
    }

    /**
     * Return the list of TextItemConfig => (TextItem, TextStyle) of the texts on the result view to save the state
     * */
    private fun provideTextItemConfigList(): List<TextItemConfig> {
        // Builds one config per text sticker, looking up its style and item by the sticker view
        // id. If anything throws, the configs collected so far are returned.
        val textItemConfigs = ArrayList<TextItemConfig>()
        try {
            val stickerViewList = binding.resultView.textController.getTextStickers()

            for (stickerView in stickerViewList) {
                val textStyle = binding.resultView.getTextStyle(stickerView.id)
                val textItem = binding.resultView.getTextItem(stickerView.id)
                val textItemConfig = TextItemConfig(textItem, textStyle)
                textItemConfigs.add(textItemConfig)
            }

        } catch (e: Throwable) {

        }
        return textItemConfigs
    }

    private fun initSaveClickListener() {
        binding.apply {
            // The save button has three outcomes. In the border container it only returns to the
            // option screen and enables apply. While the mask screen is visible it commits the
            // mask edit. Otherwise it renders and exports the final image.
            saveBtn.setOnSafeClick {
                if (isContainerBorder()) {
                    updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
                    viewModel.setApplyState(ApplyState(state = true))
                    return@setOnSafeClick
                }

                val screenState = viewModel.screenState.value
                if (screenState != null && screenState.isMaskScreenVisible) {
                    handleModifyApplyClick()
                    viewModel.setApplyState(ApplyState(state = true))
                } else {
                    handleSaveClick()
                }

            }
        }
    }

    private fun isContainerEmojiOrText(): Boolean =
        viewModel.optionState.value == OptionContainerState(OptionType.EMOJI) ||
                viewModel.optionState.value == OptionContainerState(OptionType.TEXT)

    /**
     * Uses the same value comparison of option states as isContainerEmojiOrText.
     */
    private fun isContainerBorder(): Boolean =
        viewModel.optionState.value == OptionContainerState(OptionType.BORDER)

    /**
     * Handle the apply button click by saving the file and returning the result
     * */
    private fun handleSaveClick() {

        // Pass the sticker views of the sticker container to the result view
        val selectedStickers: List<StickerView> =
            binding.modifyStickerViewContainer.children
                .filter { it is StickerView }
                .map { it as StickerView }
                .toList()

        binding.resultView.setStickerViews(
            selectedStickers
        )

        // Nothing is written when getResult returns null or the fragment has no context.
        binding.resultView.getResult().ifNotNull { abgrBitmap ->
            context?.let {
                // The cast assumes the host is StickerAdjustActivity and throws ClassCastException
                // with any other host.
                val directory =
                    (requireActivity() as StickerAdjustActivity).getSaveDirectory()

                // The same generated name is used for the file and passed to onApplyClicked.
                val imagePath = BitmapUtils.createImageName()

                val imageSavePath = File(directory, imagePath)
                val uri = UriWriter.writeToUri(
                    requireContext(),
                    abgrBitmap,
                    imageSavePath,
                    false
                )

                onApplyClicked?.invoke(uri, imagePath)
            }
        }
    }

    /**
     * Handle the erase, auto erase and offset types here
     * */
    private fun handleModifyApplyClick() {
        // false commits the edit, unlike onCancelClick, which passes isCancel = true. The order
        // matters: the mask is applied first, then the screen returns to the options, the new mask
        // is cached and the result view is redrawn from resultMask and the new border path.
        binding.modifyView.applyChanges(false)
        updateModifyScreenViewState(
            ModifyScreenState(true)
        )
        updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))

        // Cache the updated mask to a file
        saveInitialBitmapToFile(binding.modifyView.resultMask, true)

        borderPath = binding.modifyView.borderPath
        binding.resultView.setImages(
            actualBitmap, binding.modifyView.resultMask,
            borderPath
        )
    }

    private fun initTextClickListeners() {
        // The apply and cancel listeners are set again on every tap and replace the earlier ones.
        binding.textView.setOnSafeClick {
            updateModifyScreenViewState(
                ModifyScreenState(true)
            )

            viewModel.setOptionState(
                OptionContainerState(
                    OptionType.TEXT
                )
            )

            binding.addTextBoxControllerView.show()
            binding.addTextBoxControllerView.setOnApplyListener {
                // A null id marks a new text, which gets a fresh id in addNewText; any other id
                // updates that existing text.
                if (it.id == null) {
                    addNewText(
                        it
                    )
                } else {
                    updateText(it)
                }
                binding.addTextBoxControllerView.hide()
            }

            binding.addTextBoxControllerView.setOnCancelListener {
                binding.addTextBoxControllerView.hide()
            }
        }
    }

    private fun initEmojiClickListeners() {
        binding.apply {
            emojiView.setOnSafeClick {
                showStickerKeyboard()
            }
        }
    }

    private fun initBorderClickListeners() {
        binding.apply {
            // Opens the border container with apply disabled; the save button leaves it through
            // its isContainerBorder branch.
            outlineView.setOnSafeClick {
                isOutlineUsed = USED
                updateModifyScreenViewState(
                    ModifyScreenState(true)
                )
                updateOptionContainerViewState(
                    OptionContainerState(OptionType.BORDER)
                )
                viewModel.setApplyState(ApplyState(state = false))
            }
        }
    }

    private fun setupOffsetSeekBar() {
        val initialProgress = binding.modifyView.offsetValue
        binding.offsetSeekLayout.labelTextView.text =
            getString(R.string.offset)

        // The slider runs from -10 to 10 and starts at the modify view's current offset; each
        // change goes straight to setOffsetValue.
        binding.offsetSeekLayout.seekBar.setSeekRange(
            initialProgress,
            -10, 10,
            listOf(0f)
        )

        binding.offsetSeekLayout.seekBar.refresh()
        binding.offsetSeekLayout.seekBar.setProgressChangeListener {
            binding.modifyView.setOffsetValue(it)
        }
    }

    private fun setupThresholdSeekBar() {
        // Progress is the brush radius times ten on a 0 to 30 scale, so a radius of 1.5 starts at
        // 15. On a change, progress 7 gives radius 0.7, and progress 0 gives 0.05 rather than
        // zero.
        val initialProgress = (binding.modifyView.currentBrushRadius * 10).toInt()
        binding.thresholdSeekLayout.labelTextView.text =
            getString(R.string.brush_size)

        binding.thresholdSeekLayout.seekBar.setSeekRange(
            initialProgress,
            0,
            30
        )
        binding.thresholdSeekLayout.seekBar.refresh()
        binding.thresholdSeekLayout.seekBar.setProgressChangeListener {
            var radius = 0.05f
            if (it > 0) {
                radius = it / 10f
            }
            binding.modifyView.setBrushRadius(radius)
        }
    }

    private fun initBorderSeekBar() {

        // Starts from the saved border size after recreation, otherwise from 0; each change is
        // sent to the result view as a float width.
        val initialProgress: Int =
            modifyScreenSavedState?.selectedBorderSize ?: 0

        binding.borderSeekLayout.labelTextView.text =
            getString(R.string.border_width)

        binding.borderSeekLayout.seekBar.setSeekRange(
            initialProgress,
            0,
            30
        )
        binding.borderSeekLayout.seekBar.refresh()
        binding.borderSeekLayout.seekBar.setProgressChangeListener {
            binding.resultView.setBorderWidth(it.toFloat())
        }
    }

    private fun initMaskEditClickListeners() {
        binding.apply {
            // Each of the three tools marks adjust as used, chooses its brush (CLEAR for MODIFY,
            // AUTO for AUTO_ERASE, OFFSET for OFFSET), disables apply and switches the screen
            // flags and option container.
            adjustView.setOnSafeClick {
                isAdjustUsed = USED
                viewModel.setBrushState(
                    BrushState(
                        BrushType.CLEAR
                    )
                )

                viewModel.setApplyState(ApplyState(state = false))
                updateModifyScreenViewState(
                    ModifyScreenState(offsetView = true, applyView = true)
                )
                updateOptionContainerViewState(
                    OptionContainerState(OptionType.MODIFY)
                )
            }

            autoEraserView.setOnSafeClick {
                isAdjustUsed = USED
                viewModel.setBrushState(
                    BrushState(
                        BrushType.AUTO
                    )
                )
                viewModel.setApplyState(ApplyState(state = false))
                updateModifyScreenViewState(
                    ModifyScreenState(offsetView = true, thresholdView = true)
                )
                updateOptionContainerViewState(
                    OptionContainerState(OptionType.AUTO_ERASE)
                )
            }

            offsetView.setOnSafeClick {
                isAdjustUsed = USED
                viewModel.setBrushState(
                    BrushState(
                        BrushType.OFFSET
                    )
                )
                viewModel.setApplyState(ApplyState(state = false))
                updateModifyScreenViewState(
                    ModifyScreenState(offsetView = true, thresholdView = true, colorPickerView = true)
                )
                updateOptionContainerViewState(
                    OptionContainerState(OptionType.OFFSET)
                )

                try {
                    // Sets the current radius again after the switch to the offset brush; any
                    // exception is printed rather than thrown.
                    binding.modifyView.setBrushRadius(binding.modifyView.currentBrushRadius)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            btnCancel.setOnSafeClick {
                onCancelClick()
            }

            // brushDelete and brushAdd switch the brush between CLEAR and PAINT while the tool
            // stays open.
            brushDelete.setOnSafeClick {
                viewModel.setBrushState(
                    BrushState(
                        BrushType.CLEAR
                    )
                )
            }
        }
        binding.brushAdd.setOnSafeClick {
            viewModel.setBrushState(
                BrushState(
                    BrushType.PAINT
                )
            )
        }

        // The seek bars take their starting values from modifyView as it is at this point in
        // onViewCreated.
        setupThresholdSeekBar()
        setupOffsetSeekBar()

        // Each undo or redo changes the counts that modifyView reports through the listener set in
        // initModifyView, and those counts become the viewport state.
        binding.undo.setOnSafeClick {
            binding.modifyView.undo()
        }
        binding.redo.setOnSafeClick {
            binding.modifyView.redo()
        }
    }

    /**
     * Apply is enabled first, and the branch follows the option bound in the layout rather than
     * the view model value. Each tool branch returns to the OPTION container; only when no tool is
     * open does onCancelled run, which ends the screen.
     */
    private fun onCancelClick() {
        viewModel.setApplyState(ApplyState(state = true))
        val optionState = binding.getBoundOption()

        when (optionState?.optionType) {
            OptionType.AUTO_ERASE, OptionType.OFFSET -> {
                // AUTO_ERASE and OFFSET discard the pending edit and also call resetState; MODIFY
                // below only discards.
                binding.modifyView.applyChanges(isCancel = true)
                binding.modifyView.resetState()
                updateModifyScreenViewState(
                    ModifyScreenState(screenView = true)
                )
                updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
            }

            OptionType.MODIFY -> {
                binding.modifyView.applyChanges(isCancel = true)
                updateModifyScreenViewState(
                    ModifyScreenState(screenView = true)
                )
                updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
            }

            OptionType.TEXT -> {
                // Drops unsaved edits in the text controller before hiding it.
                binding.addTextBoxControllerView.discardChanges()
                binding.addTextBoxControllerView.hide()
                updateModifyScreenViewState(
                    ModifyScreenState(screenView = true)
                )
                updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
            }

            OptionType.EMOJI -> {
                closeStickerKeyboard()
                updateModifyScreenViewState(
                    ModifyScreenState(screenView = true)
                )
                updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
            }

            OptionType.BORDER -> {
                updateModifyScreenViewState(
                    ModifyScreenState(screenView = true)
                )
                updateOptionContainerViewState(OptionContainerState(OptionType.OPTION))
            }

            else -> {
                onCancelled?.invoke()
            }
        }
    }


    private fun initResultView(savedInstanceState: Bundle?) {

        // Keeps the sticker container over the clip rectangle of the displayed image whenever that
        // rectangle changes.
        binding.resultView.onClipRectangleChanged = {

            resizeStickerContainerFrame(it)
        }

        // After recreation the host may not have supplied bitmaps, or they may be recycled, so
        // they are decoded from the cached PNG paths.
        if (actualBitmap == null || actualBitmap?.isRecycled == true) {
            actualBitmap =
                BitmapFactory.decodeFile(actualImagePath)
        }

        if (maskBitmap == null || maskBitmap?.isRecycled == true) {
            maskBitmap =
                BitmapFactory.decodeFile(maskImagePath)
        }

        binding.resultView.setImages(
            actualBitmap,
            maskBitmap,
            borderPath
        )

        // Tapping a text on the result view reopens the controller, prefilled from the sticker
        // through TextItemMapper.
        binding.resultView.onEditTextClicked = {
            it?.let { resultSticker ->
                val textItem: TextItem =
                    TextItemMapper.map(
                        resultSticker
                    )
                binding.addTextBoxControllerView.show(textItem)
            }
        }

        // Saved texts get fresh ids from IdGenerator and are not keyed by their old ids. A config with
        // no textItem stops the loop, so later texts are dropped; a config with no style is only
        // skipped.
        modifyScreenSavedState?.let { screenView ->
            for (config in screenView.textItemConfigs.textList) {
                val id = IdGenerator.next()

                val savedTextItem = config.textItem ?: break

                val textStyle = config.textStyle ?: continue

                val font = savedTextItem.font
                // The typeface is rebuilt from the font's asset path before the text is added
                // again.
                font?.let { tp ->
                    tp.applyTypeface(getTypeFaceForName(savedTextItem))
                }

                val textItem = savedTextItem.copy(id = id)

                binding.resultView.addText(id, textItem, textStyle)
            }
        }

        // Must follow the result view setup, because it creates the sticker layer inside
        // modifyStickerViewContainer.
        initEmojiState(savedInstanceState)
    }


    private fun resizeStickerContainerFrame(frame: RectF) {
        // An empty frame is ignored. For example, a frame from (20, 100) to (340, 500) gives a 320
        // by 400 container with a top margin of 100 and a left margin of 20.
        if (frame.isEmpty) return // Return if the frame is empty
        val screenHeight = getScreenHeight()
        val panelHeight = requireContext().getDimensionPx(
            R.dimen.bottom_panel_height
        )
        // The height limit passed is the screen height minus the bottom panel height.
        binding.modifyStickerViewContainer.resizeToFrame(frame, screenHeight - panelHeight)
        binding.modifyStickerViewContainer.layoutParams = RelativeLayout.LayoutParams(
            frame.width().toInt(), frame.height().toInt()
        ).apply {
            topMargin = frame.top.toInt()
            leftMargin = frame.left.toInt()
        }

        // The layout request is posted so it runs after the current layout pass.
        binding.modifyStickerViewContainer.post { binding.modifyStickerViewContainer.requestLayout() }
    }

    private fun addNewText(textItem: TextItem) {
        // New texts get a fresh id and a null style.
        val tId: Int = IdGenerator.next()
        binding.resultView.addText(
            tId,
            textItem, null
        )
    }

    private fun initEmojiState(savedInstanceState: Bundle?) {


        // The text editor attaches to the text_fragment_container view and draws into the sticker
        // container.
        textLibHelper.initialize(
            activity,
            savedInstanceState,
            binding.modifyStickerViewContainer,
            R.id.text_fragment_container,
            null
        )
        // After recreation the restored sticker container is brought to the front.
        if (savedInstanceState != null) {
            binding.modifyStickerViewContainer.bringToFront()
        }
    }

    private fun showStickerKeyboard() {

        updateModifyScreenViewState(
            ModifyScreenState(true)
        )

        updateOptionContainerViewState(OptionContainerState(OptionType.EMOJI))

        // When the keyboard closes through its callback, only the option state returns to OPTION;
        // the screen state set above is left as it is.
        openStickerKeyboard(
            binding.modifyStickerViewContainer,
            R.id.sticker_fragment_container
        ) {
            closeStickerKeyboard()
            viewModel.setOptionState(OptionContainerState(OptionType.OPTION))
        }
    }

    private fun initModifyView() {
        // The modify view edits the same source and mask that the result view shows.
        binding.modifyView.srcBitmap = actualBitmap
        binding.modifyView.loadMask(maskBitmap)

        // Undo and redo positions become the viewport state, which the binding shows.
        binding.modifyView.setOnUndoRedoCountChange { currentSize, totalSize ->
            viewModel.setViewportState(
                ViewportState(utIndex = currentSize, utTotalCount = totalSize)
            )
        }
    }

    private fun initBackPress() {
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    private fun updateOptionContainerViewState(optionState: OptionContainerState) {
        viewModel.setOptionState(optionState)
    }

    /**
     * Load the typeface from the assets path of the text item's font
     * */
    private fun getTypeFaceForName(textItem: TextItem): Typeface {
        return Typeface.createFromAsset(
            requireContext().assets,
            textItem.font?.fontPath
        )
    }

    private fun updateText(textItem: TextItem) {
        binding.resultView.updateTextItem(
            textItem
        )
    }

    private fun updateModifyScreenViewState(modifyScreenState: ModifyScreenState) {
        viewModel.setScreenState(modifyScreenState)
    }

    companion object {
        private const val FILE_NAME = "selection_result.png"

        /**
         * Bundle keys shared by onSaveInstanceState, onCreate and onCreateView.
         */
        private const val KEY_MODIFY_SCREEN_VIEW_STATE = "key_modify_screen_view_state"
        private const val KEY_BORDER_PATH = "key_border_path"
        private const val KEY_ACTUAL_IMAGE_PATH = "key_actual_image_path"
        private const val KEY_MASK_IMAGE_PATH = "key_mask_image_path"
        /**
         * Values for isAdjustUsed and isOutlineUsed.
         */
        private const val NOT_USED = 0
        private const val USED = 1

        @JvmStatic
        fun newInstance(): ModifyFragment {
            return ModifyFragment()
        }
    }
}
