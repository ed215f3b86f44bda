/*
 * Looks up the root menu's three option buttons once, right after the layout is inflated, and
 * hands them to the fragment that owns the view. The companion's inflate is the only way to build
 * one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.OptionItemView

/** View binding of fragment_bottom_menu_root_new (the editor's root menu). */
class FragmentBottomMenuRootNewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup runs in the constructor. A layout without one of these ids makes construction
     * throw, because a null lookup can't be stored in a non-null field.
     */
    val buttonAddCut: OptionItemView = rootView.findViewById(R.id.buttonAddCut)
    val buttonCutNew: OptionItemView = rootView.findViewById(R.id.buttonCutNew)
    val buttonDraw: OptionItemView = rootView.findViewById(R.id.buttonDraw)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBottomMenuRootNewBinding(inflater.inflate(R.layout.fragment_bottom_menu_root_new, parent, attachToParent))
    }
}
