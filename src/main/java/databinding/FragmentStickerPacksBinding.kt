/*
 * Holds the sticker pack list screen's views: the list, a shimmer placeholder, and the empty state
 * with its create button. All are found once after fragment_sticker_packs is inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.facebook.shimmer.ShimmerFrameLayout

/** View binding of fragment_sticker_packs. */
class FragmentStickerPacksBinding private constructor(private val rootView: View) : ViewBinding {
    val stickerPacksList: RecyclerView = rootView.findViewById(R.id.stickerPacksList)
    val shimmer: ShimmerFrameLayout = rootView.findViewById(R.id.shimmer)
    val emptyContainer: View = rootView.findViewById(R.id.emptyContainer)
    val createButton: View = rootView.findViewById(R.id.createButton)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With attachToParent true, inflate returns parent, so rootView is then parent and the
         * fields are looked up throughout it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentStickerPacksBinding(inflater.inflate(R.layout.fragment_sticker_packs, parent, attachToParent))
    }
}
