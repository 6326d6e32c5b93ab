// Stand-in for FlycoTabLayout (com.flyco.tablayout): small working replacement of the members this app calls.
package com.flyco.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

// Titles over a ViewPager: tapping a title shows its page, swiping the pager moves the selection.
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val tabsContainer = LinearLayout(context)
    private var viewPager: ViewPager? = null
    private val selectedColor = TabColors.selected(context)

    var currentTab: Int = 0
        set(value) {
            field = value
            val pager = viewPager
            if (pager != null && pager.currentItem != value) pager.currentItem = value
            updateTabSelection()
        }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (currentTab != position) currentTab = position
        }
    }

    init {
        isFillViewport = true
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        addView(tabsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * This stub does not check titles against the pager, unlike FlycoTabLayout, which throws when
     * the adapter is missing or the number of titles differs from the page count.
     */
    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = vp
        vp.addOnPageChangeListener(pageListener)
        tabsContainer.removeAllViews()
        val pad = (12 * resources.displayMetrics.density).toInt()
        for (i in titles.indices) {
            val title = TextView(context).apply {
                text = titles[i]
                textSize = 14f
                gravity = Gravity.CENTER
                setPadding(pad, 0, pad, 0)
                setOnClickListener { currentTab = i }
            }
            tabsContainer.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        currentTab = vp.currentItem
    }

    private fun updateTabSelection() {
        for (i in 0 until tabsContainer.childCount) {
            val title = tabsContainer.getChildAt(i) as TextView
            title.setTextColor(if (i == currentTab) selectedColor else TabColors.UNSELECTED)
            title.isSelected = i == currentTab
        }
        tabsContainer.getChildAt(currentTab)?.let { smoothScrollTo(it.left - (width - it.width) / 2, 0) }
    }
}
