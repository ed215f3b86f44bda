/*
 * Gives the home screen typed access to its three buttons, the two recent lists, their containers
 * and the see-all links, all looked up once after fragment_home is inflated. getRoot returns the
 * same ScrollView the fields were found in.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.google.android.material.button.MaterialButton

/** View binding of fragment_home. */
class FragmentHomeBinding private constructor(private val rootView: ScrollView) : ViewBinding {
    /**
     * Each lookup runs in the constructor. A layout without the id fails here with an exception
     * rather than leaving a null field.
     */
    val cutButton: MaterialButton = rootView.findViewById(R.id.cutButton)
    val editButton: MaterialButton = rootView.findViewById(R.id.editButton)
    val stickerPacksButton: MaterialButton = rootView.findViewById(R.id.stickerPacksButton)
    val seeAllWorksBtn: TextView = rootView.findViewById(R.id.seeAllWorksBtn)
    val seeAllPacksBtn: TextView = rootView.findViewById(R.id.seeAllPacksBtn)
    val stickersContainer: LinearLayout = rootView.findViewById(R.id.stickersContainer)
    val worksContainer: LinearLayout = rootView.findViewById(R.id.worksContainer)
    val allWorksContainer: LinearLayout = rootView.findViewById(R.id.allWorksContainer)
    val recentStickerPacksList: RecyclerView = rootView.findViewById(R.id.recentStickerPacksList)
    val recentWorksList: RecyclerView = rootView.findViewById(R.id.recentWorksList)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The inflated result is cast to ScrollView before the constructor sees it, so the
         * layout's root view has to be one.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent) as ScrollView)
    }
}
