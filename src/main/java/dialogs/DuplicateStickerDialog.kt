/*
 * Extends the pack chooser with a create-new-pack row above the packs, and shows the sticker's
 * current pack in bold. Picking a pack or the new row reports through a single
 * DuplicateStickerDialogCallback.
 */
package dialogs

import android.widget.LinearLayout
import com.dalneren.cut.paste.photo.R
import dialogs.PackChooserDialog.Companion.withPacks
import items.StickerItem

/** The sticker cut screen's choice of the pack a new sticker goes to, or a new pack for it; the pack it started from is in bold. */
class DuplicateStickerDialog : PackChooserDialog() {

    interface DuplicateStickerDialogCallback {
        fun onCreateNewPack()
        fun onPackSelected(packId: String)
    }

    private var onCreateNewPack: (() -> Unit)? = null

    init {
        // Runs at construction, so the title is set before onViewCreated reads it.
        setTitle(R.string.add_to_pack)
    }

    fun setStickerPackId(packId: String) {
        markedPackId = packId
    }

    fun setCallback(callback: DuplicateStickerDialogCallback) {
        // Splits the one callback into the create-new handler used by addRows and the base class's
        // pack callback.
        onCreateNewPack = callback::onCreateNewPack
        setCallback(Callback { callback.onPackSelected(it) })
    }

    /**
     * Called before the packs are listed, so the create row always comes first.
     */
    override fun addRows(list: LinearLayout) =
        addRow(list, getString(R.string.create_new_pack), false) { onCreateNewPack?.invoke() }

    companion object {
        fun newInstance(packs: ArrayList<StickerItem>) = DuplicateStickerDialog().withPacks(packs)
    }
}
