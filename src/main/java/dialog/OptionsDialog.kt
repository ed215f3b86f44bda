/*
 * Builds one row per OptionItem straight into a LinearLayout each time the view is created, so a
 * re-created sheet rebuilds its rows from the saved arguments. A tap reports the row's index in
 * the order the list was passed.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalneren.cut.paste.photo.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import model.OptionItem

/** A short list of choices, one row each (icon and text); a tap closes the sheet and hands on the row's position. */
class OptionsDialog : BottomSheetDialogFragment() {

    fun interface OptionsDialogCallback {
        fun onOptionClick(position: Int)
    }

    private var callback: OptionsDialogCallback? = null

    fun setCallback(callback: OptionsDialogCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.optionsList)
        @Suppress("DEPRECATION")
        val items = requireArguments().getParcelableArrayList<OptionItem>(ITEMS).orEmpty()
        items.forEachIndexed { position, item ->
            val row = layoutInflater.inflate(R.layout.item_option, list, false) as TextView
            row.setText(item.textResId)
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.imageResId, 0, 0, 0)
            // tintColor is a colour resource id; 0 keeps the row's default text colour.
            if (item.tintColor != 0) row.setTextColor(ContextCompat.getColor(requireContext(), item.tintColor))
            row.setOnClickListener {
                dismiss()
                // position is the row's index in items, so the third row reports 2.
                callback?.onOptionClick(position)
            }
            list.addView(row)
        }
    }

    companion object {
        private const val ITEMS = "items"

        fun newInstance(items: ArrayList<OptionItem>) = OptionsDialog().apply {
            arguments = Bundle().apply { putParcelableArrayList(ITEMS, items) }
        }
    }
}
