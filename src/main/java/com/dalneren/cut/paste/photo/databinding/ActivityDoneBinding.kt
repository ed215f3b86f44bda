/*
 * inflate is the only way to build it; the constructor looks each of the screen's buttons, texts
 * and image up by id once, so later reads are plain field access and listeners can be set straight
 * on them.
 */
package com.dalneren.cut.paste.photo.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dalneren.cut.paste.photo.R

/** View binding of activity_done. */
class ActivityDoneBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val homeBtnView: TextView = rootView.findViewById(R.id.homeBtnView)
    val proBtn: TextView = rootView.findViewById(R.id.proBtn)
    val doneImage: ImageView = rootView.findViewById(R.id.doneImage)
    val titleText: TextView = rootView.findViewById(R.id.titleText)
    val subtitleText: TextView = rootView.findViewById(R.id.subtitleText)
    val btnSave: TextView = rootView.findViewById(R.id.btnSave)
    val btnShare: TextView = rootView.findViewById(R.id.btnShare)
    val btnCutNew: TextView = rootView.findViewById(R.id.btnCutNew)
    val btnUploadBack: TextView = rootView.findViewById(R.id.btnUploadBack)
    val btnCreateNewSticker: TextView = rootView.findViewById(R.id.btnCreateNewSticker)
    val btnBackToStickerPack: TextView = rootView.findViewById(R.id.btnBackToStickerPack)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The root must be a LinearLayout or the cast fails; each id must be in activity_done,
         * since a null lookup fails at its non-null field while the binding is built.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityDoneBinding(inflater.inflate(R.layout.activity_done, parent, attachToParent) as LinearLayout)
    }
}
