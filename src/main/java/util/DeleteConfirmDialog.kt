/*
 * Builds and shows the app's small dialogs from string resource ids. The options sheet, delete
 * confirmations and pack name prompt are fragment dialogs, each shown under its own tag. The cut
 * screen's help, intro, are-you-sure and discard questions share showQuestion, which fills a
 * dialog_confirm view inside an AlertDialog. Each button there dismisses the dialog and then runs
 * its callback.
 */
package util

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.dalneren.cut.paste.photo.R
import dialog.ConfirmDialog
import dialog.EditTextDialog
import dialog.ItemOptionsSheet
import model.ConfirmDialogItem
import model.EditTextDialogItem

/**
 * Opens the app's small dialogs: a saved work's options, the delete confirmations, the new pack name, and the
 * cut screen's help and "are you sure".
 */
object DeleteConfirmDialog {

    fun showItemOptions(fragmentManager: FragmentManager, uri: Uri, listener: ItemOptionsSheet.ItemOptionsListener) {
        // The listener is attached before show, so the sheet has it from its first display.
        ItemOptionsSheet.newInstance(uri).apply { setListener(listener) }.show(fragmentManager, "item_options")
    }

    fun showDeleteConfirm(fragmentManager: FragmentManager, context: Context, callback: ConfirmDialog.ConfirmDialogCallback) {
        ConfirmDialog.newInstance(
            ConfirmDialogItem(R.string.delete_work, R.string.delete_work_message, R.string.delete, R.string.cancel)
        ).apply { setCallback(callback) }.show(fragmentManager, "delete_confirm")
    }

    /** The editor's question before it removes the selected cut from the picture. */
    fun show(fragmentManager: FragmentManager, context: Context, callback: ConfirmDialog.ConfirmDialogCallback) {
        // The two show overloads differ only in callback type: a ConfirmDialogCallback selects
        // this layer question, and a ConfirmDialog.Callback selects the sticker one below.
        ConfirmDialog.newInstance(
            ConfirmDialogItem(R.string.delete_layer, R.string.delete_layer_message, R.string.delete, R.string.cancel)
        ).apply { setCallback(callback) }.show(fragmentManager, "delete_layer")
    }

    /** The pack screen's question before it deletes a sticker. */
    fun show(fragmentManager: FragmentManager, context: Context, callback: ConfirmDialog.Callback) {
        // Same dialog as above but with the sticker strings; the declared type of the callback
        // argument decides which of the two runs.
        ConfirmDialog.newInstance(
            ConfirmDialogItem(R.string.delete_sticker, R.string.delete_sticker_message, R.string.delete, R.string.cancel)
        ).apply { setCallback(callback) }.show(fragmentManager, "delete_sticker")
    }

    fun showEditText(fragmentManager: FragmentManager, context: Context, listener: EditTextDialog.Listener) {
        EditTextDialog.newInstance(
            EditTextDialogItem(R.string.create_sticker_pack, R.string.enter_pack_name, null, R.string.create)
        ).apply { setCallback(listener) }.show(fragmentManager, "create_pack")
    }

    /** How to select on the cut screen; one button closes it. */
    fun showHelp(context: Context, inflater: LayoutInflater, cancelable: Boolean) {
        // With no secondary text the second button is hidden, and both actions are empty, so a tap
        // only closes the dialog.
        showQuestion(context, inflater, R.string.crop_help_title, R.string.crop_help_message, R.string.crop_help_close, null, cancelable, {}, {})
    }

    /** Asks whether to go on with nothing selected. */
    fun showAreYouSure(context: Context, inflater: LayoutInflater, onYes: () -> Unit, onNo: () -> Unit) {
        // Not cancelable, so neither back nor an outside tap closes it; the user must pick yes or
        // no.
        showQuestion(context, inflater, R.string.are_you_sure_title, R.string.are_you_sure_message, R.string.are_you_sure_yes, R.string.are_you_sure_no, false, onYes, onNo)
    }

    /** Asks whether to drop the changes of the cut's second step; yes runs [onDiscard]. */
    fun showDiscard(context: Context, inflater: LayoutInflater, onDiscard: () -> Unit) {
        // Cancelable, so closing it with back or an outside tap runs neither callback, and nothing
        // is discarded.
        showQuestion(context, inflater, R.string.discard_title, R.string.discard_message, R.string.discard_yes, R.string.cancel, true, onDiscard, {})
    }

    /** How the cut screen works, shown on a first cut; one button closes it. */
    fun showIntroDialog(context: Context, inflater: LayoutInflater) {
        showQuestion(context, inflater, R.string.cut_intro_title, R.string.cut_intro_message, R.string.crop_help_close, null, true, {}, {})
    }

    /** A dialog_confirm view in an AlertDialog; a null secondary text hides that button. */
    private fun showQuestion(
        context: Context, inflater: LayoutInflater, title: Int, message: Int, primary: Int, secondary: Int?,
        cancelable: Boolean, onPrimary: () -> Unit, onSecondary: () -> Unit
    ) {
        val view = inflater.inflate(R.layout.dialog_confirm, null)
        // The dialog is created before the buttons are wired, so their listeners can dismiss it.
        val dialog = AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create()
        view.findViewById<TextView>(R.id.title).setText(title)
        view.findViewById<TextView>(R.id.message).setText(message)
        view.findViewById<Button>(R.id.primaryButton).apply {
            setText(primary)
            // Dismisses first and then runs the callback, so the dialog is gone before the
            // callback's own work starts.
            setOnClickListener { dialog.dismiss(); onPrimary() }
        }
        view.findViewById<Button>(R.id.secondaryButton).apply {
            // A GONE button cannot be tapped, so this listener never fires when secondary is null.
            if (secondary == null) visibility = View.GONE else setText(secondary)
            setOnClickListener { dialog.dismiss(); onSecondary() }
        }
        dialog.show()
    }
}
