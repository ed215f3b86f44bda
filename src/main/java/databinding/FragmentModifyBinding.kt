/*
 * Wraps the modify screen's views and turns several small state objects into visibility, enabled,
 * selected and label changes. The screen calls one bind method per state whenever that state
 * changes. Each method touches only its own views, so they can run in any order and any number of
 * times. Only the option state is remembered, for getBoundOption. Nothing here observes fields, so
 * views change only through these calls.
 */
package databinding

import adapter.BorderColorAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.AddTextControllerView
import com.dalneren.cut.paste.photo.views.ModifyView
import com.dalneren.cut.paste.photo.views.OptionItemView
import com.dalneren.cut.paste.photo.views.OptionSeekBar
import com.dalneren.cut.paste.photo.views.ResultView
import com.elvalia.sticker.StickerFrameLayout
import model.BrushType
import model.OptionType
import state.ApplyState
import state.BrushState
import state.ModifyScreenState
import state.OptionContainerState
import state.ViewportState

/**
 * Data binding of fragment_modify: the open panel (option), the undo/redo counts (viewport), what
 * save does (apply), the brush and what the screen shows (screenState) drive the views.
 */
class FragmentModifyBinding(bindingComponent: DataBindingComponent?, root: View) : StaticDataBinding(bindingComponent, root) {

    /** An included seek bar with its label. */
    class SeekLayout(root: View) {
        /**
         * root is the included layout's own view. The label's parent is the row that
         * bindScreenState shows or hides.
         */
        val labelTextView: TextView = root.findViewById(R.id.labelTextView)
        val seekBar: OptionSeekBar = root.findViewById(R.id.seekBar)
    }

    val resultView: ResultView = root.findViewById(R.id.resultView)
    val modifyView: ModifyView = root.findViewById(R.id.modifyView)
    val adjustContainerViewGroup: ViewGroup = root.findViewById(R.id.adjustContainerViewGroup)
    val resetTabLayout: View = root.findViewById(R.id.resetTabLayout)
    val adjustView: OptionItemView = root.findViewById(R.id.adjustView)
    val autoEraserView: OptionItemView = root.findViewById(R.id.autoEraserView)
    val offsetView: OptionItemView = root.findViewById(R.id.offsetView)
    val textView: OptionItemView = root.findViewById(R.id.textView)
    val emojiView: OptionItemView = root.findViewById(R.id.emojiView)
    val outlineView: OptionItemView = root.findViewById(R.id.outlineView)
    /**
     * Each wrapper is built from the included layout's root, found by its include id.
     */
    val borderSeekLayout = SeekLayout(root.findViewById(R.id.borderSeekLayout))
    val offsetSeekLayout = SeekLayout(root.findViewById(R.id.offsetSeekLayout))
    val thresholdSeekLayout = SeekLayout(root.findViewById(R.id.thresholdSeekLayout))
    val saveBtn: Button = root.findViewById(R.id.saveBtn)
    val btnCancel: View = root.findViewById(R.id.btnCancel)
    val brushDelete: View = root.findViewById(R.id.brushDelete)
    val brushAdd: View = root.findViewById(R.id.brushAdd)
    val undo: View = root.findViewById(R.id.undo)
    val redo: View = root.findViewById(R.id.redo)
    val addTextBoxControllerView: AddTextControllerView = root.findViewById(R.id.addTextBoxControllerView)
    val modifyStickerViewContainer: StickerFrameLayout = root.findViewById(R.id.modifyStickerViewContainer)
    private val optionsRow: View = root.findViewById(R.id.optionsRow)
    private val borderPanel: View = root.findViewById(R.id.borderPanel)
    private val borderColorRecyclerView: RecyclerView = root.findViewById(R.id.borderColorRecyclerView)
    private val stickerFragmentContainer: View = root.findViewById(R.id.sticker_fragment_container)

    /**
     * The last OptionContainerState passed to bindOption; null until the first call.
     */
    private var option: OptionContainerState? = null

    init {
        root.tag = null
        // Clears the layout's tag and stamps the root with this binding, so the data-binding
        // library can find the binding from the view.
        setRootTag(root)
    }

    fun getBoundOption(): OptionContainerState? = option

    /**
     * At most one of the three panels is visible: OPTION, BORDER or EMOJI shows its own, and any
     * other type hides all three. For example, BORDER shows borderPanel and hides optionsRow and
     * the sticker container.
     */
    fun bindOption(state: OptionContainerState) {
        option = state
        optionsRow.visibility = visibleIf(state.optionType == OptionType.OPTION)
        borderPanel.visibility = visibleIf(state.optionType == OptionType.BORDER)
        stickerFragmentContainer.visibility = visibleIf(state.optionType == OptionType.EMOJI)
    }

    fun bindViewport(state: ViewportState) {
        // Undo is enabled only past the first entry: utIndex 0 disables it, while utIndex 2
        // enables it.
        undo.isEnabled = state.utIndex > 0
        redo.isEnabled = state.utTotalCount > 0
    }

    fun bindApply(state: ApplyState) {
        // true labels the button save; false labels it apply.
        saveBtn.setText(if (state.state) R.string.save else R.string.apply)
    }

    fun bindBrush(state: BrushState) {
        // Both flags are set on every call, so at most one brush button is selected. A type other
        // than PAINT or CLEAR clears both.
        brushAdd.isSelected = state.brushType == BrushType.PAINT
        brushDelete.isSelected = state.brushType == BrushType.CLEAR
    }

    /**
     * The mask editor and the result view with its sticker layer are never shown together. The two
     * seek rows are toggled through the label's parent, which is the included row itself. The
     * threshold row shows when thresholdView or applyView is set, and the offset row only with
     * colorPickerView.
     */
    fun bindScreenState(state: ModifyScreenState) {
        modifyView.visibility = visibleIf(state.isMaskScreenVisible)
        resultView.visibility = visibleIf(!state.isMaskScreenVisible)
        modifyStickerViewContainer.visibility = visibleIf(!state.isMaskScreenVisible)
        (thresholdSeekLayout.labelTextView.parent as View).visibility = visibleIf(state.thresholdView || state.applyView)
        (offsetSeekLayout.labelTextView.parent as View).visibility = visibleIf(state.colorPickerView)
    }

    fun bindColorAdapter(adapter: BorderColorAdapter) {
        // Assigning replaces any adapter the border colour list had before.
        borderColorRecyclerView.adapter = adapter
    }

    /**
     * GONE rather than INVISIBLE, so hidden panels take no space.
     */
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
