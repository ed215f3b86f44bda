/*
 * Shows a titled one-line input prefilled from the arguments, and passes the typed text to a
 * Listener when the button is tapped. Title, hint and button label are string resource ids; the
 * start value is a plain string. The listener lives only on this instance, so after a re-creation
 * taps report nothing until it is set again.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalneren.cut.paste.photo.R
import model.EditTextDialogItem

/** Asks for one line of text; its button hands the text on and closes the dialog. */
class EditTextDialog : DialogFragment() {

    fun interface Listener {
        fun onEditDone(newValue: String)
    }

    private var listener: Listener? = null

    fun setCallback(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_edit_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val input = view.findViewById<EditText>(R.id.input)
        view.findViewById<TextView>(R.id.title).setText(args.getInt(TITLE))
        input.setHint(args.getInt(HINT))
        // This runs only on first creation. After a re-creation, the EditText restores what the
        // user had typed, which this call would otherwise overwrite.
        if (savedInstanceState == null) input.setText(args.getString(VALUE))
        view.findViewById<Button>(R.id.doneButton).apply {
            setText(args.getInt(BUTTON))
            setOnClickListener {
                // The text is passed on exactly as typed: untrimmed and possibly empty.
                listener?.onEditDone(input.text.toString())
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val HINT = "hint"
        private const val VALUE = "value"
        private const val BUTTON = "button"

        fun newInstance(item: EditTextDialogItem) = EditTextDialog().apply {
            arguments = Bundle().apply {
                putInt(TITLE, item.title)
                putInt(HINT, item.hint)
                // A null value leaves the field empty.
                putString(VALUE, item.value)
                putInt(BUTTON, item.button)
            }
        }
    }
}
