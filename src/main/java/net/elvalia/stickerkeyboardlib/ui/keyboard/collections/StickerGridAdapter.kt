/*
 * Shows sticker files as a grid of image cells. submit swaps in the whole path list, and each bind
 * decodes that cell's file into its image. A tap on a cell passes that cell's path to the callback
 * given at construction.
 */
package net.elvalia.stickerkeyboardlib.ui.keyboard.collections

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R

/** The sticker keyboard's grid: one square cell per sticker image file; a tap hands the file's path on. */
class StickerGridAdapter(private val onStickerClick: (String) -> Unit) :
    RecyclerView.Adapter<StickerGridAdapter.Holder>() {

    private var paths: List<String> = emptyList()

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun submit(newPaths: List<String>) {
        paths = newPaths
        // Every cell is rebound after a new list, since no per-item change is worked out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_keyboard, parent, false))

    override fun getItemCount() = paths.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val path = paths[position]
        // decodeFile gives null for a missing or unreadable file, and setting a null bitmap leaves
        // the cell empty.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(path))
        holder.itemView.setOnClickListener { onStickerClick(path) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.stickerImage)
    }
}
