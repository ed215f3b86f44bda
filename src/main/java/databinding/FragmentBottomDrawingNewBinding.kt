/*
 * Wraps the draw menu layout and finds its draw, neon, erase and colour items once, when inflate
 * builds the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.OptionItemView

/** View binding of fragment_bottom_drawing_new (the draw menu). */
class FragmentBottomDrawingNewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup runs in the constructor; a missing id throws there, since the properties are
     * non-null.
     */
    val optionDraw: OptionItemView = rootView.findViewById(R.id.optionDraw)
    val optionNeon: OptionItemView = rootView.findViewById(R.id.optionNeon)
    val optionErase: OptionItemView = rootView.findViewById(R.id.optionErase)
    val optionColor: OptionItemView = rootView.findViewById(R.id.optionColor)

    /**
     * Returns the view that inflate produced.
     */
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBottomDrawingNewBinding(inflater.inflate(R.layout.fragment_bottom_drawing_new, parent, attachToParent))
    }
}
