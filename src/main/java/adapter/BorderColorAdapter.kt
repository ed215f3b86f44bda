/*
 * Turns each hex string of BORDER_COLORS into a swatch view built in code, with no layout file.
 * The adapter itself holds the selection: a tap moves selectedColorIndex, rebinds every swatch so
 * the thick ring follows, and only then calls the listener given to setOnItemClick, so that
 * listener already sees the new index.
 */
package adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import utils.BORDER_COLORS

/** The border colours of the modify screen as round swatches; the picked one is ringed. */
class BorderColorAdapter : RecyclerView.Adapter<BorderColorAdapter.Holder>() {

    class BorderColor(val colorHex: String)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = BORDER_COLORS.map { BorderColor(it) }
    private var onItemClick: ((BorderColor) -> Unit)? = null

    var selectedColorIndex = 0
        private set

    fun setOnItemClick(listener: (BorderColor) -> Unit) {
        onItemClick = listener
    }

    fun setSelectedColor(index: Int) {
        selectedColorIndex = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 36 dp in pixels, e.g. 72 at density 2, with a quarter of that, 18, as the gap after each
        // swatch.
        val size = (parent.resources.displayMetrics.density * 36).toInt()
        return Holder(View(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = size / 4 }
        })
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item.colorHex.toColorInt())
            // Stroke widths are raw pixels; an index that matches no position leaves every swatch
            // with the thin ring.
            setStroke(if (position == selectedColorIndex) 6 else 2, if (position == selectedColorIndex) 0xFF00BCD4.toInt() else 0xFF888888.toInt())
        }
        holder.itemView.setOnClickListener {
            setSelectedColor(holder.bindingAdapterPosition)
            onItemClick?.invoke(item)
        }
    }
}
