/*
 * Holds the colour picker dialog's colour view and OK button, both found once when the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.ui.ColorView

/** Data binding of dialog_color_picker_bottom (dialogs.ColorPickerDialog). */
class DialogColorPickerBottomBinding(component: DataBindingComponent?, root: View) : StaticDataBinding(component, root) {
    val colorView: ColorView = root.findViewById(R.id.colorView)
    val okButton: Button = root.findViewById(R.id.okButton)

    companion object {
        // parent lends layout parameters to the inflated root; attachToParent decides whether the
        // root is also added to parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogColorPickerBottomBinding(null, inflater.inflate(R.layout.dialog_color_picker_bottom, parent, attachToParent))
    }
}
