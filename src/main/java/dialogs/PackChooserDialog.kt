/*
 * Lists sticker packs as tappable rows under a title and an optional message, and reports the
 * chosen pack's id. The packs, title, message and callback are plain fields set before showing,
 * not arguments, which is why onViewCreated closes a re-created dialog. Subclasses add their own
 * rows through addRows and addRow, and build themselves with withPacks. Each row dismisses the
 * dialog and then runs its action.
 */
package dialogs

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalneren.cut.paste.photo.R
import items.PackSummary

/** A list of sticker packs to pick one from, under a title and a message; a tap closes it and hands on the pack's id. */
open class PackChooserDialog : DialogFragment() {

    fun interface Callback {
        fun onPackSelected(packId: String)
    }

    private var packs: List<PackSummary> = emptyList()
    private var title = R.string.choose_pack
    /**
     * 0 means no message, and the message view is hidden.
     */
    private var message = 0
    private var callback: Callback? = null
    /** A pack shown in bold (the one the sticker comes from). */
    protected var markedPackId: String? = null

    fun setTitle(title: Int) {
        this.title = title
    }

    fun setMessage(message: Int) {
        this.message = message
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_pack_chooser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The packs are not kept over a re-creation: the dialog closes then.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        view.findViewById<TextView>(R.id.title).setText(title)
        view.findViewById<TextView>(R.id.message).apply { if (message == 0) visibility = View.GONE else setText(message) }
        val list = view.findViewById<LinearLayout>(R.id.packsList)
        addRows(list)
        // Rows from addRows come first, then the packs in list order. The pack whose id equals
        // markedPackId is bold; when markedPackId is null, none is.
        packs.forEach { pack -> addRow(list, pack.name, pack.id == markedPackId) { callback?.onPackSelected(pack.id) } }
    }

    /** Rows above the packs. */
    protected open fun addRows(list: LinearLayout) = Unit

    protected fun addRow(list: LinearLayout, text: String, bold: Boolean, action: () -> Unit) {
        val row = layoutInflater.inflate(R.layout.item_option, list, false) as TextView
        row.text = text
        // Keeps the row's current typeface and only adds bold.
        if (bold) row.setTypeface(row.typeface, Typeface.BOLD)
        row.setOnClickListener {
            // Dismissing allows state loss, so a tap still closes the dialog after the host saved
            // its state.
            dismissAllowingStateLoss()
            action()
        }
        list.addView(row)
    }

    companion object {
        fun newInstance(packs: ArrayList<PackSummary>) = PackChooserDialog().apply { this.packs = packs }

        /**
         * Lives in the companion so it can set the private packs field. Returning T lets a
         * subclass factory keep its own type.
         */
        internal fun <T : PackChooserDialog> T.withPacks(packs: List<PackSummary>) = apply { this.packs = packs }
    }
}
