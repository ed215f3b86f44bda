package util

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.dalneren.cut.paste.photo.R
import dialog.ConfirmDialog
import dialog.EditTextDialog
import dialog.ItemOptionsSheet
import model.ConfirmDialogItem
import model.EditTextDialogItem

/** Opens the app's small dialogs: a saved work's options, the delete confirmations and the new pack name. */
object DeleteConfirmDialog {

    fun showItemOptions(fragmentManager: FragmentManager, uri: Uri, listener: ItemOptionsSheet.ItemOptionsListener) {
        ItemOptionsSheet.newInstance(uri).apply { setListener(listener) }.show(fragmentManager, "item_options")
    }

    fun showDeleteConfirm(fragmentManager: FragmentManager, context: Context, callback: ConfirmDialog.ConfirmDialogCallback) {
        ConfirmDialog.newInstance(
            ConfirmDialogItem(R.string.delete_work, R.string.delete_work_message, R.string.delete, R.string.cancel)
        ).apply { setCallback(callback) }.show(fragmentManager, "delete_confirm")
    }

    /** The editor's question before it removes the selected cut from the picture. */
    fun show(fragmentManager: FragmentManager, context: Context, callback: ConfirmDialog.ConfirmDialogCallback) {
        ConfirmDialog.newInstance(
            ConfirmDialogItem(R.string.delete_layer, R.string.delete_layer_message, R.string.delete, R.string.cancel)
        ).apply { setCallback(callback) }.show(fragmentManager, "delete_layer")
    }

    fun showEditText(fragmentManager: FragmentManager, context: Context, listener: EditTextDialog.Listener) {
        EditTextDialog.newInstance(
            EditTextDialogItem(R.string.create_sticker_pack, R.string.enter_pack_name, null, R.string.create)
        ).apply { setCallback(listener) }.show(fragmentManager, "create_pack")
    }
}
