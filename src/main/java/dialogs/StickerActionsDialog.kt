/*
 * Shows a bottom sheet with a sticker's thumbnail and one row per action; tapping a row closes the
 * sheet and calls the matching Callback method. newInstance stores the thumbnail in the arguments,
 * and onViewCreated reads it back. It then builds the rows from a list pairing a string resource
 * with a Callback extension lambda, so the rows appear in list order.
 */
package dialogs

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.dalneren.cut.paste.photo.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A sticker's actions under its picture: set as cover, edit, duplicate, move, share, delete; a tap closes the sheet. */
class StickerActionsDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun onSetCoverClick()
        fun onEditClick()
        fun onDuplicateClick()
        fun onMoveClick()
        fun onShareClick()
        fun onDeleteClick()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sticker_actions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws unless newInstance made the dialog; BundleCompat reads the Uri
        // the same way on every API level.
        view.findViewById<ImageView>(R.id.stickerImage)
            .setImageURI(BundleCompat.getParcelable(requireArguments(), THUMBNAIL, Uri::class.java))
        val list = view.findViewById<LinearLayout>(R.id.actionsList)
        // Adding an action takes one pair here and one Callback method. Each lambda runs with the
        // callback as its receiver, and only when a callback is set.
        listOf<Pair<Int, Callback.() -> Unit>>(
            R.string.set_as_cover to { onSetCoverClick() },
            R.string.edit to { onEditClick() },
            R.string.duplicate to { onDuplicateClick() },
            R.string.move to { onMoveClick() },
            R.string.share to { onShareClick() },
            R.string.delete to { onDeleteClick() }
        ).forEach { (text, action) ->
            val row = layoutInflater.inflate(R.layout.item_option, list, false) as TextView
            row.setText(text)
            row.setOnClickListener {
                // The sheet is already closing when the callback reacts, for example by opening
                // another dialog.
                dismiss()
                callback?.action()
            }
            list.addView(row)
        }
    }

    companion object {
        private const val THUMBNAIL = "thumbnail"

        fun newInstance(thumbnail: Uri) = StickerActionsDialog().apply {
            arguments = Bundle().apply { putParcelable(THUMBNAIL, thumbnail) }
        }
    }
}
