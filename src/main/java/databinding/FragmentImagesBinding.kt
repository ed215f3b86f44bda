/*
 * Holds the images screen's list and its progress indicator, both found once in the FrameLayout
 * that fragment_images inflates to.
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

/** View binding of fragment_images. */
class FragmentImagesBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val progressView: ProgressView = rootView.findViewById(R.id.progressView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The inflated result is cast to FrameLayout, so the layout's root must be one.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentImagesBinding(inflater.inflate(R.layout.fragment_images, parent, attachToParent) as FrameLayout)
    }
}
