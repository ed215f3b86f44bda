/*
 * Keeps the packs given to submitList one place behind a fixed first tile that shares their
 * layout. Position 0 is always the create tile, so the count is one more than the list and an
 * empty list still shows that tile. A pack tile hands on only the pack's id.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import model.StickerPack

/** Home's recent packs: a "new pack" tile first, then one tile a pack; a tap opens the pack or creates one. */
class RecentStickerPacksAdapter(
    private val onPackClick: (String) -> Unit,
    private val onCreateClick: () -> Unit
) : RecyclerView.Adapter<RecentStickerPacksAdapter.PackHolder>() {

    private var packs: List<StickerPack> = emptyList()

    fun submitList(list: List<StickerPack>) {
        packs = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = packs.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PackHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_sticker_pack, parent, false))

    override fun onBindViewHolder(holder: PackHolder, position: Int) {
        if (position == 0) {
            holder.name.setText(R.string.new_pack)
            // A recycled pack tile may still show a thumbnail, so the create tile clears its
            // image.
            holder.image.setImageDrawable(null)
            holder.itemView.setOnClickListener { onCreateClick() }
        } else {
            // Example: with three packs, position 1 shows packs[0] and position 3 shows packs[2].
            val pack = packs[position - 1]
            holder.name.text = pack.name
            Glide.with(holder.image).load(pack.thumbnail).into(holder.image)
            holder.itemView.setOnClickListener { onPackClick(pack.id) }
        }
    }

    class PackHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.packImage)
        val name: TextView = view.findViewById(R.id.packName)
    }
}
