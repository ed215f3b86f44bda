/*
 * Holds the save dialog's format and size radio groups and its save button, each found once by id
 * when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.databinding.DataBindingComponent
import com.dalneren.cut.paste.photo.R

/** Data binding of dialog_save_options (dialogs.SaveOptionsDialog). */
class DialogSaveOptionsBinding(component: DataBindingComponent?, root: View) : StaticDataBinding(component, root) {
    /**
     * The properties are non-null, so a layout lacking any of these ids fails at construction.
     */
    val formatGroup: RadioGroup = root.findViewById(R.id.formatGroup)
    val sizeGroup: RadioGroup = root.findViewById(R.id.sizeGroup)
    val saveButton: Button = root.findViewById(R.id.saveButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogSaveOptionsBinding(null, inflater.inflate(R.layout.dialog_save_options, parent, attachToParent))
    }
}
