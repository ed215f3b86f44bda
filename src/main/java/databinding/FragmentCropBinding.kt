/*
 * Binds the crop screen's views and shows or hides a loading overlay from a UiState. Setting state
 * marks the binding dirty and asks for a rebind. The data-binding framework then calls
 * executeBindings, which reads state and clears the flag. No observable fields are watched, so a
 * change inside the same UiState only shows once state is assigned again.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.viewmodels.UiState
import com.dalneren.cut.paste.photo.views.CropView
import com.dalneren.cut.paste.photo.views.OptionItemView

/** Data binding of fragment_crop: its `state` shows the automatic selection's progress over the picture. */
class FragmentCropBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    val cropView: CropView = root.findViewById(R.id.cropView)
    val manualView: OptionItemView = root.findViewById(R.id.manualView)
    val rectangleView: OptionItemView = root.findViewById(R.id.rectangleView)
    val ellipseView: OptionItemView = root.findViewById(R.id.ellipseView)
    val saveView: View = root.findViewById(R.id.saveView)
    val cancelView: View = root.findViewById(R.id.cancelView)
    val brushToolView: View = root.findViewById(R.id.brushToolView)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val loadingText: TextView = root.findViewById(R.id.loadingText)
    /**
     * True from construction and after each invalidateAll, until executeBindings runs.
     * hasPendingBindings reports it.
     */
    private var dirty = true

    var state: UiState? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        // Clears any tag the layout set, then stamps the root with this binding so the
        // data-binding library can find the binding from the view.
        root.tag = null
        setRootTag(root)
        // Schedules a first pass, so the overlay starts hidden while state is still null.
        invalidateAll()
    }

    override fun executeBindings() {
        dirty = false
        val loading = state?.isLoading == true
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        // The !! holds because loading is true only when state is non-null. progress fills the
        // crop_loading format string, and the text is cleared whenever the overlay is hidden.
        loadingText.text = if (loading) root.context.getString(R.string.crop_loading, state!!.progress) else null
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
