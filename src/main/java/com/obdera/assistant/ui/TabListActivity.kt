/*
 * Base screen for a list filtered by tabs. Subclasses supply the title, the tab titles, a matching
 * status value per tab, the adapter and the data loading. initView wires the tab bar and the
 * pull-to-refresh list, then starts the first load. Selecting a tab sets status from the parallel
 * states list, resets page to 1 and reloads; refresh resets page, and load-more increments it.
 * getData must read page and status itself.
 */
package com.obdera.assistant.ui

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.activity_tab_list.*

abstract class TabListActivity<T> : TransparentStatusBarActivity() {

    // Assigned once in initView from initAdapter. Reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: HFRecyclerAdapter<T>
        protected set

    // Rows for subclasses to fill; the base class never changes this list.
    val datas = ArrayList<T>()

    private val tabs = ArrayList<CustomTabEntity>()

    // Tab position i maps to states[i], so getStates must line up with getTabTitle in count and
    // order.
    private val states = ArrayList<Int>()

    // 1-based page number that getData is expected to request.
    var page = 1
        protected set

    protected var status = 0

    override fun initView() {
        setTitle(getTitleStr())
        // Each title is wrapped as a tab entity with icon id 0 for both states.
        tabs.addAll(getTabTitle().map { it ->
            object : CustomTabEntity {
                override fun getTabTitle(): String {
                    return it
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            }
        })
        tab_bar.setTabData(tabs)
        states.addAll(getStates())
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // If there are fewer states than tabs, this throws IndexOutOfBoundsException.
                status = states[position]
                lv_list.isRefreshing = true
                page = 1
                getData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number is advanced before the request, so page 1 becomes 2 for the next
                // load.
                page++
                getData()
            }
        })
        adapter = initAdapter()
        lv_list.adapter = adapter
        lv_list.isRefreshing = true
        // The first tab's status is set before the initial load; an empty getStates list throws
        // here.
        status = states[0]
        getData()
    }

    abstract fun getStates(): ArrayList<Int>

    abstract fun getData()

    abstract fun getTitleStr(): String

    abstract fun getTabTitle(): ArrayList<String>

    abstract fun initAdapter(): HFRecyclerAdapter<T>

    override fun setContentView(): Int = R.layout.activity_tab_list

    override fun initClick() {

    }
}
