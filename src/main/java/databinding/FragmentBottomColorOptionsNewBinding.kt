/*
 * Wraps the colour menu layout and finds its brightness, tone and saturation items once, when
 * inflate builds the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.OptionItemView

/** View binding of fragment_bottom_color_options_new (the layer's colour menu). */
class FragmentBottomColorOptionsNewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Non-null properties make a missing id fail at construction rather than in a later click
     * handler.
     */
    val optionBrightness: OptionItemView = rootView.findViewById(R.id.optionBrightness)
    val optionTone: OptionItemView = rootView.findViewById(R.id.optionTone)
    val optionSaturation: OptionItemView = rootView.findViewById(R.id.optionSaturation)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * parent supplies layout parameters; attachToParent decides whether the view is added to
         * it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBottomColorOptionsNewBinding(inflater.inflate(R.layout.fragment_bottom_color_options_new, parent, attachToParent))
    }
}
