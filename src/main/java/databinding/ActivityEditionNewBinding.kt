/*
 * Finds the edit screen's views once, when the binding is built, and mirrors a ViewportState into
 * the enabled state of the undo and redo buttons. applyState stores the state and marks the
 * binding dirty before requesting a rebind, so hasPendingBindings reports true until
 * executeBindings runs and clears the flag. Several applyState calls before that run collapse into
 * one, which applies only the latest state.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.airbnb.lottie.LottieAnimationView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.EditionView
import com.dalneren.cut.paste.photo.views.ModifyView
import com.dalneren.cut.paste.photo.views.OptionSeekBar
import state.ViewportState

/** Data binding of activity_edition_new (EditActivity); its bound value is the erase canvas's undo/redo state. */
class ActivityEditionNewBinding(component: DataBindingComponent?, root: View) : StaticDataBinding(component, root) {

    /** The options panel include: a label, a seek bar and the value shown above its thumb. */
    class OptionsPanel(val root: LinearLayout) {
        /**
         * Looked up inside the included panel, so these ids need only be unique within it.
         */
        val label: TextView = root.findViewById(R.id.label)
        val seekBar: OptionSeekBar = root.findViewById(R.id.seekBar)
        val valueView: TextView = root.findViewById(R.id.valueView)
    }

    /**
     * The properties are non-null, so a layout without one of these ids makes construction throw.
     */
    val editionView: EditionView = root.findViewById(R.id.editionView)
    val drawingCanvas: ModifyView = root.findViewById(R.id.drawingCanvas)
    val optionsPanel = OptionsPanel(root.findViewById(R.id.optionsPanel))
    val loadingOverlay: FrameLayout = root.findViewById(R.id.loadingOverlay)
    val loadingAnimation: LottieAnimationView = root.findViewById(R.id.loadingAnimation)
    val eraseControls: LinearLayout = root.findViewById(R.id.eraseControls)
    val backBtn: Button = root.findViewById(R.id.backBtn)
    val undo: Button = root.findViewById(R.id.undo)
    val redo: Button = root.findViewById(R.id.redo)
    val saveBtn: Button = root.findViewById(R.id.saveBtn)

    private var state: ViewportState? = null
    private var dirty = false

    fun applyState(state: ViewportState) {
        this.state = state
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    override fun executeBindings() {
        // With no state applied yet, the buttons keep their inflated enabled state; a utIndex of 0
        // disables undo, and 3 enables it.
        dirty = false
        state?.let {
            undo.isEnabled = it.utIndex > 0
            redo.isEnabled = it.utTotalCount > 0
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityEditionNewBinding =
            ActivityEditionNewBinding(null, inflater.inflate(R.layout.activity_edition_new, null, false))
    }
}
