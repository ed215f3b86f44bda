/*
 * Binds each RecentWork by loading the uri of its CutImage with Glide into an ImageView that is
 * the whole of item_recent_work. submitList replaces the list and redraws every tile, with no
 * diffing.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import model.CutImage
import model.RecentWork

/** Home's recent works, one picture a tile; a tap hands on the work's image. */
class RecentWorksAdapter(private val onClick: (CutImage) -> Unit) : RecyclerView.Adapter<RecentWorksAdapter.WorkHolder>() {

    private var works: List<RecentWork> = emptyList()

    fun submitList(list: List<RecentWork>) {
        works = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = works.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WorkHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_work, parent, false) as ImageView)

    override fun onBindViewHolder(holder: WorkHolder, position: Int) {
        val work = works[position]
        Glide.with(holder.image).load(work.image.uri).into(holder.image)
        // The callback gets the work's CutImage, not the RecentWork that holds it.
        holder.image.setOnClickListener { onClick(work.image) }
    }

    class WorkHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
