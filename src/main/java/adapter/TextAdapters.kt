/*
 * Two selection lists for the text tools, each built from views made in code and each keeping the
 * selected index itself. A tap calls select with the cell's current position, which rebinds every
 * cell so the highlight moves, and then reports the pick to the listener set beforehand.
 * ColorAdapter's items are fixed when it is created; FontAdapter's arrive through setItems.
 */
package adapter

import textstyle.TextColor
import model.FontItem
import colorpalette.ColorPalette
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.views.TextColorView

/** The text colours as swatches; a tap picks one. */
class ColorAdapter : RecyclerView.Adapter<ColorAdapter.Holder>() {
    class Holder(val view: TextColorView) : RecyclerView.ViewHolder(view)

    /**
     * Read once; the highlight is never stored in this list but put on a copy at bind time.
     */
    private val items = ColorPalette.colors()
    private var selected = 0
    private var onColorPicked: ((TextColor) -> Unit)? = null

    fun setOnColorPicked(listener: (TextColor) -> Unit) {
        onColorPicked = listener
    }

    fun select(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = (parent.resources.displayMetrics.density * 36).toInt()
        return Holder(TextColorView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(size, size) })
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.setColorItem(items[position].copy(isHighlighted = position == selected))
        holder.view.setOnClickListener {
            select(holder.bindingAdapterPosition)
            onColorPicked?.invoke(items[position].color)
        }
    }
}

/** The fonts, each named in its own typeface once loaded; a tap picks one. */
class FontAdapter : RecyclerView.Adapter<FontAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items: List<FontItem> = emptyList()
    /**
     * Index 0 starts highlighted until select is called.
     */
    private var selected = 0
    private var onFontPicked: ((FontItem) -> Unit)? = null

    fun setOnFontPicked(listener: (FontItem) -> Unit) {
        onFontPicked = listener
    }

    fun setItems(list: List<FontItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun select(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        gravity = Gravity.CENTER
        // Padding is in raw pixels, not dp.
        setPadding(24, 8, 24, 8)
    })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val font = items[position]
        // The label is the file name without folder or extension, e.g. fonts/Title-Bold.ttf shows
        // Title-Bold.
        holder.view.text = font.assetPath.substringAfterLast('/').substringBeforeLast('.')
        holder.view.setTextColor(if (position == selected) Color.CYAN else Color.WHITE)
        holder.view.setOnClickListener {
            select(holder.bindingAdapterPosition)
            onFontPicked?.invoke(font)
        }
    }
}
