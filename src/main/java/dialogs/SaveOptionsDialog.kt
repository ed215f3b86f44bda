/*
 * Lets the user pick a format and one of the size labels given to newInstance, and reports both to
 * the callback on save. onCreateView adds a radio button per label, tagged with its index, and the
 * save click reads that tag back to pick the label. With no callback set, save only closes the
 * dialog.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.dalneren.cut.paste.photo.R
import databinding.DialogSaveOptionsBinding
import model.SaveFormat

/** Asks how to save the picture: PNG or JPEG, and one of the given sizes (the first, full size, preselected). */
class SaveOptionsDialog : DialogFragment() {

    interface SaveOptionsCallback {
        fun onSaveOptionSelected(selectedFormat: SaveFormat, selectedSize: String, sizeIndex: Int)
    }

    private var callback: SaveOptionsCallback? = null

    fun setCallback(callback: SaveOptionsCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogSaveOptionsBinding.inflate(inflater, container, false)
        // requireArguments throws unless newInstance made the dialog; a missing array becomes
        // empty, which shows no size buttons.
        val sizes = requireArguments().getStringArray(SIZES).orEmpty()
        sizes.forEachIndexed { index, size ->
            binding.sizeGroup.addView(RadioButton(requireContext()).apply {
                // RadioGroup tracks the checked button by its id, so each button needs a unique
                // one.
                id = View.generateViewId()
                text = size
                tag = index
                isChecked = index == 0
            })
        }
        binding.saveButton.setOnClickListener {
            val checked = binding.sizeGroup.findViewById<RadioButton>(binding.sizeGroup.checkedRadioButtonId)
            // With nothing checked the index falls back to 0, the first label; the third button
            // gives 2 and so sizes[2].
            val index = checked?.tag as? Int ?: 0
            val format = if (binding.formatGroup.checkedRadioButtonId == R.id.formatJpeg) SaveFormat.JPEG else SaveFormat.PNG
            dismissAllowingStateLoss()
            // With no labels sizes[0] would throw, so the callback is skipped.
            if (sizes.isNotEmpty()) callback?.onSaveOptionSelected(format, sizes[index], index)
        }
        return binding.root
    }

    companion object {
        private const val SIZES = "sizes"

        fun newInstance(sizes: Array<String>) = SaveOptionsDialog().apply {
            arguments = Bundle().apply { putStringArray(SIZES, sizes) }
        }
    }
}
