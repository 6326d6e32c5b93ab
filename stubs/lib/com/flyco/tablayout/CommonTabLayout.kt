// Stand-in for FlycoTabLayout (com.flyco.tablayout): small working replacement of the members this app calls.
package com.flyco.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

// A row of equal tabs, each an icon (when given) over its title. Tapping one selects it and tells the listener;
// setting currentTab only moves the selection.
class CommonTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val tabEntities = ArrayList<CustomTabEntity>()
    private var listener: OnTabSelectListener? = null
    private val selectedColor = TabColors.selected(context)

    var currentTab: Int = 0
        set(value) {
            field = value
            updateTabSelection()
        }

    init {
        orientation = HORIZONTAL
    }

    /**
     * An empty list is taken here and simply leaves no tabs, whereas FlycoTabLayout throws
     * IllegalStateException for a null or empty list; the XML attributes are also ignored, so
     * there is no indicator, underline or divider.
     */
    fun setTabData(tabEntitys: ArrayList<CustomTabEntity>) {
        tabEntities.clear()
        tabEntities.addAll(tabEntitys)
        removeAllViews()
        val density = resources.displayMetrics.density
        for (i in tabEntities.indices) {
            val entity = tabEntities[i]
            val tab = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                val pad = (6 * density).toInt()
                setPadding(0, pad, 0, pad)
            }
            val icon = ImageView(context)
            icon.visibility = if (entity.getTabSelectedIcon() == 0 && entity.getTabUnselectedIcon() == 0) View.GONE else View.VISIBLE
            val iconSize = (24 * density).toInt()
            tab.addView(icon, LayoutParams(iconSize, iconSize))
            val title = TextView(context).apply {
                text = entity.getTabTitle()
                textSize = 13f
                gravity = Gravity.CENTER
            }
            tab.addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            tab.setOnClickListener {
                if (currentTab == i) {
                    listener?.onTabReselect(i)
                } else {
                    currentTab = i
                    listener?.onTabSelect(i)
                }
            }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        if (currentTab >= tabEntities.size) currentTab = 0 else updateTabSelection()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun updateTabSelection() {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as LinearLayout
            val selected = i == currentTab
            val entity = tabEntities[i]
            val icon = tab.getChildAt(0) as ImageView
            if (icon.visibility == View.VISIBLE) {
                icon.setImageResource(if (selected) entity.getTabSelectedIcon() else entity.getTabUnselectedIcon())
            }
            (tab.getChildAt(1) as TextView).setTextColor(if (selected) selectedColor else TabColors.UNSELECTED)
            tab.isSelected = selected
        }
    }
}
