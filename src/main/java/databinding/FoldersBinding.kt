/*
 * Wraps the folders fragment layout, whose root must be a FrameLayout, and finds its content
 * frame, progress view and folder list once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.dalneren.cut.paste.photo.views.ProgressView

/** View binding of fragment_folders. */
class FoldersBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val contentView: FrameLayout = rootView.findViewById(R.id.contentView)
    val progressView: ProgressView = rootView.findViewById(R.id.progressView)
    val folderRecyclerView: RecyclerView = rootView.findViewById(R.id.folderRecyclerView)

    /**
     * Returns the inflated FrameLayout; the private constructor leaves inflate as the only way in.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the inflated view is not a FrameLayout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FoldersBinding(inflater.inflate(R.layout.fragment_folders, parent, attachToParent) as FrameLayout)
    }
}
