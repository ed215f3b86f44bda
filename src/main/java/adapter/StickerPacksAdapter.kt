/*
 * Binds StickerPack rows from item_sticker_pack, with Glide loading each thumbnail. Lists arrive
 * through ListAdapter.submitList, and Diff decides which rows rebind. The row and its more button
 * each get their own listener, both handed the pack bound at that moment.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import model.StickerPack

/** All sticker packs, one row each (tray icon, name, author, a "more" button); a tap opens the pack, "more" its options. */
class StickerPacksAdapter(
    private val onPackClick: (StickerPack) -> Unit,
    private val onMoreClick: (StickerPack) -> Unit
) : ListAdapter<StickerPack, StickerPacksAdapter.PackHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PackHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_pack, parent, false))

    override fun onBindViewHolder(holder: PackHolder, position: Int) {
        val pack = getItem(position)
        holder.name.text = pack.name
        holder.author.text = pack.author
        Glide.with(holder.image).load(pack.thumbnail).into(holder.image)
        holder.itemView.setOnClickListener { onPackClick(pack) }
        // The button's own listener takes its taps, so tapping it does not also fire the row's
        // click.
        holder.more.setOnClickListener { onMoreClick(pack) }
    }

    class PackHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.packImage)
        val name: TextView = view.findViewById(R.id.packName)
        val author: TextView = view.findViewById(R.id.packAuthor)
        val more: View = view.findViewById(R.id.moreButton)
    }

    private object Diff : DiffUtil.ItemCallback<StickerPack>() {
        /**
         * Packs match by id, so a renamed pack keeps its row and is only rebound; StickerPack's
         * equals decides whether anything changed.
         */
        override fun areItemsTheSame(oldItem: StickerPack, newItem: StickerPack) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: StickerPack, newItem: StickerPack) = oldItem == newItem
    }
}
