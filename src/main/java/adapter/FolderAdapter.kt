/*
 * Binds FolderItem rows from item_folder, with Glide loading each cover into the row's image.
 * Lists arrive through ListAdapter.submitList, and DIFF decides which rows rebind when a new list
 * replaces the old one.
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
import model.FolderItem

/** The folders of the device's pictures: newest picture, name and count; a tap opens the folder. */
class FolderAdapter(private val onClick: (FolderItem) -> Unit) :
    ListAdapter<FolderItem, FolderAdapter.FolderHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FolderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false))

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        val folder = getItem(position)
        // The name view shows the path value as it stands, not a part of it.
        holder.name.text = folder.path
        holder.count.text = folder.count.toString()
        Glide.with(holder.cover).load(folder.cover).into(holder.cover)
        // The lambda keeps the folder of this bind, so a recycled row hands on the item it now
        // shows.
        holder.itemView.setOnClickListener { onClick(folder) }
    }

    class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.folderCover)
        val name: TextView = view.findViewById(R.id.folderName)
        val count: TextView = view.findViewById(R.id.folderCount)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<FolderItem>() {
            // Rows match by path alone, so a folder whose cover or count changed keeps its row and
            // is only rebound; FolderItem's equals decides that.
            override fun areItemsTheSame(oldItem: FolderItem, newItem: FolderItem) = oldItem.path == newItem.path
            override fun areContentsTheSame(oldItem: FolderItem, newItem: FolderItem) = oldItem == newItem
        }
    }
}
