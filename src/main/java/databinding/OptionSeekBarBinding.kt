/*
 * Binds the value text and the custom seek bar of option_seek_bar.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.CustomSeekBar

/** View binding of option_seek_bar (inside views.OptionSeekBar). */
class OptionSeekBarBinding private constructor(private val rootView: View) : ViewBinding {
    val valueText: TextView = rootView.findViewById(R.id.valueText)
    val seekBarView: CustomSeekBar = rootView.findViewById(R.id.seekBarView)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OptionSeekBarBinding {
            // Inflating unattached returns the layout's own root, so the binding's root stays that
            // view even after it is added to parent. With attachToParent true but parent null,
            // nothing is attached.
            val view = inflater.inflate(R.layout.option_seek_bar, parent, false)
            if (attachToParent) parent?.addView(view)
            return OptionSeekBarBinding(view)
        }
    }
}
