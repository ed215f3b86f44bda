/*
 * inflate is the only way to build it; the constructor finds the close button, list, shimmer and
 * empty text by id once, so later reads are plain field access.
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

/** View binding of folder_cut (FolderCutActivity). */
class FolderCutBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val closeButton: TextView = rootView.findViewById(R.id.closeButton)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val loadingView: ShimmerFrameLayout = rootView.findViewById(R.id.loadingView)
    val emptyView: TextView = rootView.findViewById(R.id.emptyView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * folder_cut's root must be a LinearLayout or the cast fails, and a missing id fails at
         * its non-null field.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FolderCutBinding(inflater.inflate(R.layout.folder_cut, parent, attachToParent) as LinearLayout)
    }
}
