/*
 * Shows a paged list of rotation-adjustment review items, split into three status tabs, and opens
 * a review screen for a tapped item. A tab change sets status, pull-to-refresh resets page to 1
 * and load-more increments it. Each of these paths ends in getData, which sends status and page to
 * HttpManager.reviewList and merges the reply into datas. The adapter shares datas, so each change
 * to it is followed by notifyDataSetChanged. A successful return from the review screen reloads
 * the first page.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.ui.mine.adapter.TurnReviewAdapter
import kotlinx.android.synthetic.main.activity_my_apply.*
import org.jetbrains.anko.startActivityForResult

class TurnReViewActivity : TransparentStatusBarActivity() {


    /**
     * This activity owns the backing list, and the adapter holds the same instance, so any
     * mutation here is what the list draws.
     */
    val datas = arrayListOf<Review>()
    /**
     * Lazy so the adapter is built on first use in initClick or initView, wrapping the datas
     * instance declared above.
     */
    val adapter: TurnReviewAdapter by lazy {
        TurnReviewAdapter(datas)
    }

    var page = 1

    override fun initClick() {
        // i indexes datas directly, and the item is passed with type 0 under request code 1; the
        // reply is handled in onActivityResult.
        adapter.setOnItemClickListener { _, i ->
            // 审核
            startActivityForResult<ReviewActivity>(1, "type" to ReviewActivity.TYPE_TURN, "data" to datas[i])
        }
    }


    override fun initView() {


        setTitle("轮转调整审核")
        tab_bar.setTabData(arrayListOf(object : CustomTabEntity {
            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return "审核中"
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

        }, object : CustomTabEntity {
            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return "同意"
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

        }, object : CustomTabEntity {
            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return "不同意"
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

        }))

        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Maps the tab position to the status code: 0 gives 11, 1 gives 2 (agreed) and any
                // other position gives 1 (disagreed), as the codes on status describe.
                status = when (position) {
                    0 -> 11
                    1 -> 2
                    else -> 1
                }
                page = 1

                lv_list.isRefreshing = true
                getData()
            }

        })

        tab_bar.currentTab = 0

        lv_list.layoutManager = LinearLayoutManager(this)
        // Both lets the list pull to refresh and load more at the bottom, which drive the two
        // listener methods below.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.onRefreshListener = object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        }
        lv_list.adapter = adapter

        lv_list.isRefreshing = true
        getData()
    }

    /**
     * 获取列表 1不同意，2同意，
     */
    private var status = 11

    private fun getData() {


        HttpManager.reviewList(status, page).defaultScheduler().subscribe(object : ResultCommonSubscriber<ResultData<Review>?>(this@TurnReViewActivity) {

            override fun onSuccess(t: ResultData<Review>?) {

                lv_list.isRefreshing = false
                t?.let {

                    // Only a first-page reply replaces the list. Later pages append to it.
                    if (page == 1)
                        datas.clear()

                    // The end check runs before appending. For example, with total 25 and 25 items
                    // already held, the next load adds nothing and shows the no-more text. The
                    // reply's list must be non-null whenever total is not 0 and differs from
                    // datas.size.
                    if (it.total == 0) {
                        lv_list.loadMoreText = "暂无数据"
                    } else if (datas.size == it.total) {
                        lv_list.loadMoreText = "没有更多"
                    } else datas.addAll(it.list!!)

                    adapter.notifyDataSetChanged()
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                lv_list.isRefreshing = false
                if (page > 1)
                    page--

            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any RESULT_OK reply reloads page 1 of the current status.
        if (resultCode == RESULT_OK) {
            page = 1
            getData()
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_my_apply
    }

}
