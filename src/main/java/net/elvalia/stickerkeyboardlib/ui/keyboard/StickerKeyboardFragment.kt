/*
 * Shows sticker categories as tabs and the selected category's sticker files in a grid, and places
 * a tapped sticker on the host's container. On view creation it subscribes to the kept categories,
 * rebuilding the tabs only when the list changes, and starts a refresh of them. Picking a tab
 * loads that category's files and cancels any earlier load. Every subscription is cleared with the
 * view, and the host sets stickerContainer and onClose after adding the fragment.
 */
package net.elvalia.stickerkeyboardlib.ui.keyboard

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalneren.cut.paste.photo.R
import com.elvalia.sticker.StickerView
import com.elvalia.stickerlibdata.data.StickerKeyboardRepository
import com.elvalia.stickerlibdata.data.db.category.StickerCategoryEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import net.elvalia.stickerkeyboardlib.ui.keyboard.collections.StickerGridAdapter
import net.elvalia.stickerkeyboardlib.ui.keyboard.collections.fastselectionview.FastSelectionTabView
import selection.SelectionItem

/**
 * The sticker keyboard: a tab per kept category (refreshed from the sticker server on opening), a grid of the
 * selected category's stickers; a tapped sticker goes onto [stickerContainer] as a selected StickerView.
 * Its close button calls [onClose]. Opened through `keyboard.openStickerKeyboard`.
 */
class StickerKeyboardFragment : Fragment(R.layout.fragment_sticker_keyboard) {

    var stickerContainer: ViewGroup? = null
    var onClose: (() -> Unit)? = null

    private val disposables = CompositeDisposable()
    /**
     * The current category's load, kept apart so the next tab can dispose it; it is also in
     * disposables.
     */
    private var stickersLoad: Disposable? = null
    private var categories: List<StickerCategoryEntity> = emptyList()
    /**
     * Made with the fragment rather than the view, so it survives a view rebuild. A tapped cell
     * passes its file path to addSticker.
     */
    private val adapter = StickerGridAdapter { addSticker(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = StickerKeyboardRepository(requireContext())
        val tabs = view.findViewById<FastSelectionTabView>(R.id.stickerCategoryTabs)
        view.findViewById<RecyclerView>(R.id.stickerGrid).apply {
            // Four columns at first; showCategory then uses each category's own span count.
            layoutManager = GridLayoutManager(context, 4)
            adapter = this@StickerKeyboardFragment.adapter
        }
        view.findViewById<View>(R.id.stickerKeyboardClose).setOnClickListener { onClose?.invoke() }
        tabs.setOnSelectionListener { showCategory(repository, it) }

        disposables.add(repository.categories().observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            if (list != categories) {
                categories = list
                tabs.setSelectionItemList(list.map { SelectionItem(R.drawable.ic_sticker_category, it.categoryId) })
            }
        }, { Log.w(TAG, "Kept categories unreadable", it) }))
        // The refresh result is dropped and failures are only logged, so the kept categories stay
        // in use.
        disposables.add(repository.refreshCategories().subscribe({}, { Log.w(TAG, "Categories not refreshed", it) }))
    }

    private fun showCategory(repository: StickerKeyboardRepository, index: Int) {
        // The index comes from the tabs built from categories, so it is in range while both come
        // from the same list.
        val category = categories[index]
        val grid = requireView().findViewById<RecyclerView>(R.id.stickerGrid)
        (grid.layoutManager as GridLayoutManager).spanCount = category.spanCount.coerceAtLeast(1)
        adapter.submit(emptyList())
        // Disposing the earlier load stops a slow result from an older tab replacing the newer
        // one.
        stickersLoad?.dispose()
        stickersLoad = repository.stickerFiles(category).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.submit(it) }, { Log.w(TAG, "Stickers of ${category.categoryId} not loaded", it) })
            .also { disposables.add(it) }
    }

    private fun addSticker(path: String) {
        val container = stickerContainer ?: return
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        // Only the new sticker stays marked as selected.
        container.children.filterIsInstance<StickerView>().forEach { it.decorateViewSelected = false }
        val sticker = StickerView(container.context, bitmap, path).apply { decorateViewSelected = true }
        // Added last, so it draws above the stickers already there.
        container.addView(sticker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        disposables.clear()
        // An empty list makes the next view's first emission rebuild its tabs, even if the list
        // has not changed.
        categories = emptyList()
        super.onDestroyView()
    }

    private companion object {
        const val TAG = "StickerKeyboard"
    }
}
