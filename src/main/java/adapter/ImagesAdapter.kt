/*
 * Binds a list of CutItem entries as pictures, each an ImageView that is the root of item_image,
 * with Glide loading the uri. setItems replaces the list and redraws every cell, with no diffing.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import model.CutImage
import model.CutItem

/** A grid of pictures; a tap hands on the picture. */
class ImagesAdapter(private val onClick: (CutImage) -> Unit) : RecyclerView.Adapter<ImagesAdapter.ImageHolder>() {

    private var items: List<CutItem> = emptyList()

    fun setItems(list: List<CutItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * One view type for all cells, so any holder can show any entry.
     */
    override fun getItemViewType(position: Int) = IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Every entry must be a CutImage; any other CutItem fails this cast when bound.
        val image = items[position] as CutImage
        Glide.with(holder.image).load(image.uri).into(holder.image)
        holder.image.setOnClickListener { onClick(image) }
    }

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private companion object {
        const val IMAGE = 1
    }
}
