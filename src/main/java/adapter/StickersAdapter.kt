/*
 * Turns StickerListItem values into three kinds of cells. getItemViewType maps each subtype to
 * HEADER, STICKER or EMPTY, onCreateViewHolder picks the layout by that number, and
 * onBindViewHolder looks views up by id on every bind instead of keeping them in holders. Lists
 * arrive through ListAdapter.submitList, where Diff decides which cells rebind.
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
import items.StickerListItem
import model.Sticker

/**
 * A pack's grid: the pack's header (view type 0: tray icon, name, author, count and an "add sticker" button),
 * its stickers (a tap hands on the sticker and its position) and empty slots (a tap hands on the slot's position).
 */
class StickersAdapter(
    private val onAddClick: () -> Unit,
    private val onEmptySlotClick: (Int) -> Unit,
    private val onStickerClick: (Sticker, Int) -> Unit
) : ListAdapter<StickerListItem, RecyclerView.ViewHolder>(Diff) {

    /**
     * The when has no else, so a new StickerListItem subtype will not compile until it is given a
     * view type here.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is StickerListItem.PackInfo -> HEADER
        is StickerListItem.StickerEntry -> STICKER
        is StickerListItem.EmptySlot -> EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            HEADER -> R.layout.item_sticker_pack_header
            STICKER -> R.layout.item_sticker
            else -> R.layout.item_sticker_empty
        }
        // An anonymous holder with no fields; the views are found again on each bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = getItem(position)) {
            is StickerListItem.PackInfo -> {
                val details = item.details
                view.findViewById<TextView>(R.id.packTitle).text = details.title
                view.findViewById<TextView>(R.id.packAuthor).text = details.author
                // The count goes through the sticker_count format string, so its wording stays in
                // resources.
                view.findViewById<TextView>(R.id.stickerCount).text =
                    view.context.getString(R.string.sticker_count, details.stickerCount)
                view.findViewById<ImageView>(R.id.trayImage).let { Glide.with(it).load(details.tray).into(it) }
                view.findViewById<View>(R.id.addStickerButton).setOnClickListener { onAddClick() }
            }
            is StickerListItem.StickerEntry -> {
                val image = view.findViewById<ImageView>(R.id.stickerImage)
                Glide.with(image).load(item.sticker.getFile(view.context)).into(image)
                // The position handed on is the sticker's own field, not the adapter position, so
                // the header before it shifts nothing.
                view.setOnClickListener { onStickerClick(item.sticker, item.sticker.position) }
            }
            is StickerListItem.EmptySlot -> view.setOnClickListener { onEmptySlotClick(item.position) }
        }
    }

    private object Diff : DiffUtil.ItemCallback<StickerListItem>() {
        override fun areItemsTheSame(oldItem: StickerListItem, newItem: StickerListItem) = when {
            // Any two headers count as the same cell, since there is one per list, so a changed
            // pack only rebinds it.
            oldItem is StickerListItem.PackInfo && newItem is StickerListItem.PackInfo -> true
            // Stickers match by id, so one that moves keeps its cell; empty slots match only when
            // equal.
            oldItem is StickerListItem.StickerEntry && newItem is StickerListItem.StickerEntry ->
                oldItem.sticker.id == newItem.sticker.id
            else -> oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: StickerListItem, newItem: StickerListItem) = when {
            // Two entries for the same sticker count as unchanged while their image file names
            // agree, whatever else differs.
            oldItem is StickerListItem.StickerEntry && newItem is StickerListItem.StickerEntry ->
                oldItem.sticker.imageFileName == newItem.sticker.imageFileName
            else -> oldItem == newItem
        }
    }

    companion object {
        const val HEADER = 0
        const val STICKER = 1
        const val EMPTY = 2
    }
}
