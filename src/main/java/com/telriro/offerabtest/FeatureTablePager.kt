/*
 * Shows a swipeable pager of five fixed feature pages with a dots indicator and advances it every
 * four seconds. init inflates the layout, turns off saved state for the pager, its inner
 * RecyclerView and the indicator, colors the dots from the theme, installs FeaturePagerAdapter and
 * starts the auto-scroll coroutine. The coroutine calls advancePage, which wraps from the last
 * page to the first. The first user drag, or detaching from the window, cancels it through
 * cancelAutoScroll, and nothing starts it again.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import premiumhelper.R

class FeatureTablePager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The only handle to the auto-scroll coroutine: its scope is not tied to the view, so
     * cancelling this job is the only way the loop stops.
     */
    private var autoScrollJob: Job? = null

    init {
        inflate(context, R.layout.view_feature_table_pager, this)

        val viewPager = findViewById<ViewPager2>(R.id.feature_pager)
        // With saving off for the pager, its RecyclerView and the indicator, none of their state
        // is saved or restored, so a recreated view starts on the first page.
        viewPager?.isSaveEnabled = false

        try {
            // ViewPager2 keeps its pages in a RecyclerView that is its first child. A failed cast
            // is caught and printed, and init carries on.
            val recyclerView = viewPager?.getChildAt(0) as RecyclerView?
            recyclerView?.id = R.id.feature_pager_recycler
            recyclerView?.isSaveEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val indicator = findViewById<DotsIndicator>(R.id.feature_pager_indicator)
        indicator?.isSaveEnabled = false

        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.featureIndicatorColor, typedValue, true)
        // getColor is given the attribute's resourceId, so featureIndicatorColor has to reference
        // a color resource rather than hold a literal color.
        val colorPrimary = ContextCompat.getColor(context, typedValue.resourceId)
        // Alpha 40 out of 255 makes the unselected dots about 16 percent opaque versions of the
        // selected color.
        indicator.setDotsColor(ColorUtils.setAlphaComponent(colorPrimary, 40))
        indicator.setSelectedDotColor(colorPrimary)

        if (viewPager != null) {
            viewPager.adapter = FeaturePagerAdapter()
            viewPager.isUserInputEnabled = true
            // Keeps up to three pages on each side of the current one attached.
            viewPager.offscreenPageLimit = 3
            indicator.attachTo(viewPager)

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        // User is manually swiping, cancel auto-scroll
                        cancelAutoScroll()
                    }
                }
            })

            // Runs on the main thread, so advancePage can touch views directly. The first advance
            // comes four seconds after construction, not after attachment.
            autoScrollJob = CoroutineScope(Dispatchers.Main).launch {
                while (isActive) {
                    delay(4000)
                    advancePage()
                }
            }
        }
    }

    private fun cancelAutoScroll() {
        autoScrollJob?.cancel()
    }

    private fun advancePage() {
        val viewPager = findViewById<ViewPager2>(R.id.feature_pager)
        viewPager?.let {
            val currentItem = it.currentItem
            // Null when there is no adapter; the comparison below then never matches and the index
            // grows by one. With five items lastItem is 4, so page 4 goes to 0 and page 2 goes to
            // 3.
            val lastItem = it.adapter?.itemCount?.minus(1)
            val nextItem = if (currentItem == lastItem) {
                // Wrap-around: go back to the first page
                0
            } else {
                currentItem + 1
            }
            // The animated move reports SETTLING rather than DRAGGING to the callback above, so
            // auto-advance does not cancel itself.
            it.setCurrentItem(nextItem, true)
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the loop before the view leaves the window. Attaching the view again does not
        // restart it.
        cancelAutoScroll()
        super.onDetachedFromWindow()
    }

    /**
     * Serves exactly five pages, and each page's content is chosen only by its position.
     */
    class FeaturePagerAdapter : RecyclerView.Adapter<FeaturePagerAdapter.FeaturePageHolder>() {

        inner class FeaturePageHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            /**
             * The views are looked up as nullable, so a layout lacking one of these ids leaves
             * that part of the page unset.
             */
            private val iconView: ImageView? = itemView.findViewById(R.id.feature_icon)
            private val titleView: TextView? = itemView.findViewById(R.id.feature_title)
            private val descriptionView: TextView? = itemView.findViewById(R.id.feature_description)

            fun bindFeature(position: Int) {
                // Positions 0 to 3 have their own branches, and the else branch supplies the fifth
                // page for position 4.
                when (position) {
                    0 -> {
                        iconView?.setImageResource(R.drawable.feature_image_1)
                        titleView?.setText(R.string.feature_title_1)
                        descriptionView?.setText(R.string.feature_description_1)
                    }
                    1 -> {
                        iconView?.setImageResource(R.drawable.feature_image_2)
                        titleView?.setText(R.string.feature_title_2)
                        descriptionView?.setText(R.string.feature_description_2)
                    }
                    2 -> {
                        iconView?.setImageResource(R.drawable.feature_image_3)
                        titleView?.setText(R.string.feature_title_3)
                        descriptionView?.setText(R.string.feature_description_3)
                    }
                    3 -> {
                        iconView?.setImageResource(R.drawable.feature_image_4)
                        titleView?.setText(R.string.feature_title_4)
                        descriptionView?.setText(R.string.feature_description_4)
                    }
                    else -> {
                        iconView?.setImageResource(R.drawable.feature_image_5)
                        titleView?.setText(R.string.feature_title_5)
                        descriptionView?.setText(R.string.feature_description_5)
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: FeaturePageHolder, position: Int) {
            holder.bindFeature(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturePageHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feature_page, parent, false)
            return FeaturePageHolder(itemView)
        }

        override fun getItemCount() = 5
    }
}
