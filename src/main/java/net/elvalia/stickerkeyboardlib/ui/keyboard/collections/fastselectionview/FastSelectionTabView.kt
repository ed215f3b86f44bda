/*
 * Builds a horizontal strip of icon tabs of equal width from a `SelectionItem` list, showing the
 * selected tab at full opacity and the others at 0.3. `setSelectionItemList` rebuilds both `tabs`
 * and the child views in the same order, so a child's index equals its item's position in `tabs`.
 * It then selects index 0, which calls the listener. A click maps the tapped item back to its
 * index and goes through `selectTab`, which ignores reselecting the current tab. A listener set
 * after `setSelectionItemList` misses that first callback for index 0.
 */
package net.elvalia.stickerkeyboardlib.ui.keyboard.collections.fastselectionview

import selection.SelectionItem
import viewutil.addChildView
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.dalneren.cut.paste.photo.R

class FastSelectionTabView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onSelectionListener: ((Int) -> Unit)? = null

    private val tabs = ArrayList<SelectionItem>()
    /**
     * -1 means no tab is selected. It stays -1 for an empty list.
     */
    private var selectedIndex = -1

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.fast_selection_background))
    }

    private fun addTab(item: SelectionItem) {
        val tabContainer = RelativeLayout(context)

        // A width of 0 with weight 1 splits the strip evenly, so three tabs each get a third.
        val tabParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        tabParams.weight = 1f
        tabContainer.layoutParams = tabParams

        tabContainer.apply {
            isClickable = true

            val outValue = TypedValue()
            // This resolves the theme's selectable background, so a tap on a tab shows touch
            // feedback.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            setBackgroundResource(outValue.resourceId)

            setOnClickListener { _ -> onTabClicked(item) }
        }

        val image = AppCompatImageView(context).apply {
            val imgParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            layoutParams = imgParams
            setImageResource(item.iconRes)
        }

        setDeselect(tabContainer)

        tabContainer.addChildView(image)
        addView(tabContainer)
    }

    private fun onTabClicked(item: SelectionItem) {
        // `indexOf` returns the first equal item, so duplicate items all select the first matching
        // tab.
        selectTab(tabs.indexOf(item))
    }

    private fun selectTab(index: Int) {

        if (index == selectedIndex) return

        // With an empty list `childCount` is 0, so `selectTab(0)` does nothing.
        if (childCount > index && getChildAt(index) is ViewGroup) {
            setSelected(getChildAt(index) as ViewGroup)
            // The listener runs before the old tab is dimmed and before `selectedIndex` changes.
            onSelectionListener?.invoke(index)

            if (selectedIndex != -1 && childCount > selectedIndex && getChildAt(selectedIndex) is ViewGroup) {
                setDeselect(getChildAt(selectedIndex) as ViewGroup)
            }

            selectedIndex = index
        }
    }

    private fun setDeselect(tabContainer: ViewGroup) {
        tabContainer.alpha = 0.3f
    }

    private fun setSelected(tabContainer: ViewGroup) {
        tabContainer.alpha = 1f
    }

    fun setSelectionItemList(selectionItemList: List<SelectionItem>) {
        removeAllViews()
        // The index must be reset before `selectTab(0)`. If it still held 0 from an earlier list,
        // the early return would skip highlighting the new first tab and notifying the listener.
        selectedIndex = -1
        tabs.clear()
        tabs.addAll(selectionItemList)

        tabs.forEach {
            addTab(it)
        }

        selectTab(0)
    }

    fun setOnSelectionListener(onTabSelected: (Int) -> Unit) {
        onSelectionListener = onTabSelected
    }
}
