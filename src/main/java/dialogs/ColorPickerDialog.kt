/*
 * Opens a colour palette at the colour passed to newInstance. When OK is tapped, it hands the
 * chosen colour to the callback and closes.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import databinding.DialogColorPickerBottomBinding

/** A colour palette (ui.ColorView) opened on the current colour; OK hands the picked colour back. */
class ColorPickerDialog : DialogFragment() {

    interface ColorPickerCallback {
        fun onColorPicked(color: Int)
    }

    private var callback: ColorPickerCallback? = null

    fun setCallback(callback: ColorPickerCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogColorPickerBottomBinding.inflate(inflater, container, false)
        // A missing argument makes getInt return 0, and the palette starts from that value.
        binding.colorView.setStartColor(requireArguments().getInt(COLOR))
        binding.okButton.setOnClickListener {
            // When the palette has no colour (null), OK closes the dialog without calling back.
            binding.colorView.color?.let { callback?.onColorPicked(it) }
            dismissAllowingStateLoss()
        }
        return binding.root
    }

    companion object {
        private const val COLOR = "color"

        fun newInstance(color: Int) = ColorPickerDialog().apply {
            arguments = Bundle().apply { putInt(COLOR, color) }
        }
    }
}
