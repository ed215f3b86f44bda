/*
 * Keeps a mixed CutItem list and picks cells by subtype: CutHeader text rows from item_cut_header
 * and CutImage pictures from item_cut_image, loaded with Glide. setItems and submitItems both
 * replace the whole list and redraw every cell, with no diffing.
 */
package com.dalneren.cut.paste.photo.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import model.CutHeader
import model.CutImage
import model.CutItem

/**
 * The grid of saved cuts: headers (view type 0, a whole row each) and pictures (view type 1); a tap on a
 * picture hands it on.
 */
class CutImagesAdapter(private val onItemClick: (CutImage) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<CutItem> = emptyList()

    fun setItems(list: List<CutItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun submitItems(list: List<CutItem>) = setItems(list)

    override fun getItemCount() = items.size

    /**
     * The when has no else, so it compiles only while these two cases cover every CutItem subtype;
     * a new one must be handled here first.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is CutHeader -> HEADER
        is CutImage -> IMAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type but HEADER gets an image holder.
        return if (viewType == HEADER) {
            HeaderHolder(inflater.inflate(R.layout.item_cut_header, parent, false) as TextView)
        } else {
            ImageHolder(inflater.inflate(R.layout.item_cut_image, parent, false) as ImageView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below hold because getItemViewType gave each subtype the holder made for it.
        when (val item = items[position]) {
            is CutHeader -> (holder as HeaderHolder).title.text = item.title
            is CutImage -> {
                val image = (holder as ImageHolder).image
                Glide.with(image).load(item.uri).into(image)
                // A header gets no listener, so only pictures react to taps.
                image.setOnClickListener { onItemClick(item) }
            }
        }
    }

    class HeaderHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    class ImageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    companion object {
        const val HEADER = 0
        const val IMAGE = 1
    }
}
