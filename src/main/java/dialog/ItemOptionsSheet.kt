/*
 * Shows a preview of a saved work, loaded by Glide from the Uri in its arguments, above three
 * options that each report to an ItemOptionsListener. Build it with newInstance so the Uri is
 * present, since requireArguments throws otherwise. The listener is kept only on this instance, so
 * taps after a re-creation report nothing until one is set again.
 */
package dialog

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dalneren.cut.paste.photo.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A saved work's options: edit, share or delete it. Each closes the sheet first. */
class ItemOptionsSheet : BottomSheetDialogFragment() {

    interface ItemOptionsListener {
        fun onEditClick()
        fun onShareClick()
        fun onDeleteClick()
    }

    private var listener: ItemOptionsListener? = null

    fun setListener(listener: ItemOptionsListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_item_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Glide ties the load to this fragment's lifecycle, so the load stops when the sheet goes
        // away.
        Glide.with(this).load(requireArguments().getParcelable<Uri>(URI)).into(view.findViewById<ImageView>(R.id.preview))
        view.findViewById<View>(R.id.editOption).setOnClickListener { dismiss(); listener?.onEditClick() }
        view.findViewById<View>(R.id.shareOption).setOnClickListener { dismiss(); listener?.onShareClick() }
        view.findViewById<View>(R.id.deleteOption).setOnClickListener { dismiss(); listener?.onDeleteClick() }
    }

    companion object {
        private const val URI = "uri"

        fun newInstance(uri: Uri) = ItemOptionsSheet().apply {
            arguments = Bundle().apply { putParcelable(URI, uri) }
        }
    }
}
