/*
 * Binds a sticker pack detail screen's sticker list and its addToWhatAppBtn view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R

/** View binding of sticker_pack_detail. */
class StickerPackDetailBinding private constructor(private val rootView: View) : ViewBinding {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val addToWhatAppBtn: View = rootView.findViewById(R.id.addToWhatAppBtn)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Fields are found under the view inflate returns: the layout's root, or parent itself
         * when attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            StickerPackDetailBinding(inflater.inflate(R.layout.sticker_pack_detail, parent, attachToParent))
    }
}
