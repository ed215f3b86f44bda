/*
 * Finds the two frame layouts of the sticker adjust layout when the binding is built.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.dalneren.cut.paste.photo.R

/** Data binding of activity_sticker_adjust: the root and the fragments' container. */
class ActivityStickerAdjustBinding(bindingComponent: DataBindingComponent?, root: View) : StaticDataBinding(bindingComponent, root) {
    val rootLayout: FrameLayout = root.findViewById(R.id.rootLayout)
    val container: FrameLayout = root.findViewById(R.id.container)

    init {
        // Clears the root's plain tag, then setRootTag attaches this binding to the root.
        root.tag = null
        setRootTag(root)
    }
}
