/*
 * Shows a title, a message and two buttons, all taken as string resource ids from the arguments
 * that newInstance writes, and reports which button was tapped. Build it with newInstance, then
 * call setCallback and, if wanted, setButtonColor before the view is created, since both are read
 * only in onViewCreated. Each tap runs the callback first and then dismisses allowing state loss,
 * so a tap after the host saved its state still closes the dialog.
 */
package dialog

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalneren.cut.paste.photo.R
import model.ConfirmDialogItem

/** A question with a primary and a secondary answer; it closes after either. */
class ConfirmDialog : DialogFragment() {

    interface ConfirmDialogCallback {
        fun onPrimaryBtnClick()
        fun onSecondaryBtnClick()
    }

    /** The sticker delete question's answers (DeleteConfirmDialog picks its texts by this type). */
    interface Callback : ConfirmDialogCallback

    /**
     * Kept only on this instance, not in the arguments. With none set, a tap just closes the
     * dialog.
     */
    private var callback: ConfirmDialogCallback? = null
    /**
     * null keeps the layout's own tint on the primary button.
     */
    private var buttonColor: Int? = null

    /** The primary button's background colour (a colour value), e.g. red for a delete. */
    fun setButtonColor(color: Int) {
        buttonColor = color
    }

    fun setCallback(callback: ConfirmDialogCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<TextView>(R.id.title).setText(args.getInt(TITLE))
        view.findViewById<TextView>(R.id.message).setText(args.getInt(MESSAGE))
        view.findViewById<Button>(R.id.primaryButton).apply {
            setText(args.getInt(PRIMARY))
            buttonColor?.let { backgroundTintList = ColorStateList.valueOf(it) }
            setOnClickListener {
                callback?.onPrimaryBtnClick()
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<Button>(R.id.secondaryButton).apply {
            setText(args.getInt(SECONDARY))
            setOnClickListener {
                callback?.onSecondaryBtnClick()
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val PRIMARY = "primary"
        private const val SECONDARY = "secondary"

        /**
         * All four values are string resource ids, as the setText calls in onViewCreated expect.
         */
        fun newInstance(item: ConfirmDialogItem) = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putInt(TITLE, item.title)
                putInt(MESSAGE, item.message)
                putInt(PRIMARY, item.primaryButton)
                putInt(SECONDARY, item.secondaryButton)
            }
        }
    }
}
