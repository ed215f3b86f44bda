/*
 * inflate is the only way to build it; the constructor looks every child up by id once, so later
 * reads are plain field access.
 */
package com.dalneren.cut.paste.photo.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R
import com.facebook.shimmer.ShimmerFrameLayout

/** View binding of activity_all_works. */
class ActivityAllWorksBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val backButton: TextView = rootView.findViewById(R.id.backButton)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val shimmerLayout: ShimmerFrameLayout = rootView.findViewById(R.id.shimmerLayout)
    val emptyView: TextView = rootView.findViewById(R.id.emptyView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The layout's root must be a LinearLayout or the cast fails, and each id must exist, as a
         * null lookup fails at the non-null field.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityAllWorksBinding(inflater.inflate(R.layout.activity_all_works, parent, attachToParent) as LinearLayout)
    }
}
