/*
 * Wraps the selected layer's menu layout and finds its seven option items (flip both ways, rotate,
 * colour, eraser, smoothing, delete) once, when inflate builds the binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.OptionItemView

/** View binding of fragment_bottom_menu_layer_options_new (the selected layer's menu). */
class FragmentBottomMenuLayerOptionsNewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * All seven lookups run in the constructor; a missing id throws there, because each property
     * is non-null.
     */
    val buttonFlipH: OptionItemView = rootView.findViewById(R.id.buttonFlipH)
    val buttonFlipV: OptionItemView = rootView.findViewById(R.id.buttonFlipV)
    val buttonRotate: OptionItemView = rootView.findViewById(R.id.buttonRotate)
    val buttonColor: OptionItemView = rootView.findViewById(R.id.buttonColor)
    val buttonEraser: OptionItemView = rootView.findViewById(R.id.buttonEraser)
    val buttonSmoothing: OptionItemView = rootView.findViewById(R.id.buttonSmoothing)
    val buttonDelete: OptionItemView = rootView.findViewById(R.id.buttonDelete)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * parent lends layout parameters to the new root, and attachToParent decides whether the
         * root is added to parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBottomMenuLayerOptionsNewBinding(inflater.inflate(R.layout.fragment_bottom_menu_layer_options_new, parent, attachToParent))
    }
}
