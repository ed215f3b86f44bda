/*
 * Binds the add-text panel: a styled, editable text field, its buttons, and the font and colour
 * lists. Setting layer to a TextItem gives the binding pending work. executeBindings then copies
 * that item's text, colours, font, alignment and background into the field. The two adapter
 * properties attach their adapter to the matching list as soon as they are set.
 */
package databinding

import textstyle.Alignment
import adapter.ColorAdapter
import adapter.FontAdapter
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.StrokedEditText
import state.TextItem
import textstyle.TextStyleType

/** Data binding of view_add_text_controller: the text being edited (`layer`) drawn in the field, and the lists' adapters. */
class ViewAddTextControllerBinding(bindingComponent: DataBindingComponent?, root: View) : StaticDataBinding(bindingComponent, root) {
    val editTextNewText: StrokedEditText = root.findViewById(R.id.editTextNewText)
    val cancelButton: View = root.findViewById(R.id.cancelButton)
    val textClickView: View = root.findViewById(R.id.textClickView)
    val alignButton: View = root.findViewById(R.id.alignButton)
    val applyButton: View = root.findViewById(R.id.applyButton)
    val backgroundButton: View = root.findViewById(R.id.backgroundButton)
    val fontRecyclerView: RecyclerView = root.findViewById(R.id.fontRecyclerView)
    val textColorsRecyclerView: RecyclerView = root.findViewById(R.id.textColorsRecyclerView)

    /**
     * Setting it does not schedule a rebind by itself. A later executePendingBindings applies it,
     * because hasPendingBindings is true whenever layer is set.
     */
    var layer: TextItem? = null
    var colorAdapter: ColorAdapter? = null
        set(value) {
            field = value
            textColorsRecyclerView.adapter = value
        }
    var fontAdapter: FontAdapter? = null
        set(value) {
            field = value
            fontRecyclerView.adapter = value
        }

    init {
        root.tag = null
        setRootTag(root)
    }

    /**
     * Stays true while a layer is set, so every executePendingBindings re-applies the item, not
     * just the first one.
     */
    override fun hasPendingBindings() = layer != null

    override fun executeBindings() {
        val item = layer ?: return
        editTextNewText.apply {
            // Text is replaced only when it differs, so re-applying the same item keeps the cursor
            // and selection where the user left them.
            if (text?.toString() != item.text) setText(item.text)
            // colorHex must be in a form Color.parseColor accepts, or this throws
            // IllegalArgumentException.
            setMagicTextColor(Color.parseColor(item.textColor.colorHex))
            setMagicStrokeColor(item.contrastColor)
            setTextStyleType(TextStyleType.OUTER_STROKE)
            // Without a font or typeface, the field keeps its current typeface.
            item.font?.typeface?.let { setMagicTypeFace(it) }
            // LEFT and RIGHT map to START and END, so they follow the layout direction in
            // right-to-left languages.
            gravity = when (item.alignment) {
                Alignment.CENTER -> Gravity.CENTER
                Alignment.LEFT -> Gravity.START or Gravity.CENTER_VERTICAL
                Alignment.RIGHT -> Gravity.END or Gravity.CENTER_VERTICAL
            }
            setBackgroundColor(item.backgroundColor)
            invalidate()
        }
    }

    companion object {
        /**
         * inflate with attach true returns parent, not the new layout, so the just-added last
         * child is taken as the root. With attach false, the returned view is already the root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): ViewAddTextControllerBinding =
            ViewAddTextControllerBinding(null, inflater.inflate(R.layout.view_add_text_controller, parent, attach).let {
                if (attach) parent.getChildAt(parent.childCount - 1) else it
            })
    }
}
