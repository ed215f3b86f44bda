/*
 * Sets the gaps RecyclerView leaves around each item. The spacing-only constructor switches to
 * line mode, which puts spacing only before every item but the first. The full constructor splits
 * spacing into per-column shares so that a grid's columns stay equal in width.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between items. With a span count it spaces a grid of that many columns (and the outer edges
 * when includeEdge); with the spacing alone it spaces a one-line list along its orientation.
 */
class SpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    private var singleLine = false

    constructor(spacing: Int) : this(1, spacing) {
        singleLine = true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) return
        if (singleLine) {
            // Any layout manager other than a horizontal LinearLayoutManager, or none at all, is
            // treated as vertical.
            val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
            if (position > 0) {
                if (horizontal) outRect.left = spacing else outRect.top = spacing
            }
            return
        }
        val column = position % spanCount
        if (includeEdge) {
            // Example with includeEdge, 3 columns and spacing 12: the columns get left/right 12/4,
            // 8/8 and 4/12. Every column therefore gives up 16, and both outer edges get 12.
            // Integer division rounds when spacing isn't a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Example with 3 columns and spacing 12: left/right are 0/8, 4/4 and 8/0. Neighbours
            // meet 12 apart, the outer edges get nothing, and the first row has no top gap.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
