/*
 * Lists the user's review applications, split across three tabs that each map to a status code
 * sent to applyList. Switching tabs or pulling to refresh resets page to 1 and calls getData,
 * which replaces datas with the returned rows and notifies the adapter. Tapping an item opens
 * ReviewActivity in TYPE_TURN mode with that Review.
 */
package com.obdera.assistant.ui.work

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.network.entity.ReviewList
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.work.adapter.ApplyAdapter

import kotlinx.android.synthetic.main.activity_my_apply.*

import org.jetbrains.anko.startActivity

class MyApplyActivity : TransparentStatusBarActivity() {


    override fun setContentView(): Int = R.layout.activity_my_apply

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            startActivity<ReviewActivity>("type" to ReviewActivity.TYPE_TURN, "data" to datas[position])
        }
    }


    val datas = arrayListOf<Review>()

    /**
     * Lazy, so it is built on first use in initClick or initView, around the same datas list that
     * getData fills.
     */
    val adapter by lazy { ApplyAdapter(datas) }

    override fun initView() {
        setTitle("我的申请")


        tab_bar.setTabData(
            arrayListOf(
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabTitle(): String {
                        return "审核中"
                    }


                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }

                },
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabTitle(): String {
                        return "同意"
                    }


                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }

                },
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabTitle(): String {
                        return "不同意"
                    }


                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }

                }
            )
        )
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab position becomes the status filter: 0 gives 11, 1 gives 2, and any other
                // position gives 1, so the third tab queries status 1.
                status = when (position) {
                    0 -> 11
                    1 -> 2
                    else -> 1
                }
                page = 1
                lv_list.isRefreshing = true
                getData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        tab_bar.currentTab = 0


        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
            }
        })
        lv_list.adapter = adapter
        // The initial load uses the default status 11, the same value tab 0 maps to.
        getData()

    }

    /**
     * Only ever set to 1 here, since onLoadMore is empty. Each request therefore asks for up to
     * 1000 rows at once.
     */
    var page = 1

    private var status = 11

    private fun getData() {
        HttpManager.applyList(status, page, 1000)
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<ReviewList>(this) {
                // A null data leaves the list untouched apart from stopping the spinner.
                override fun onSuccess(data: ReviewList?) {
                    lv_list.isRefreshing = false
                    data?.let {
                        // On page 1 the old rows are dropped, so a refresh or tab switch replaces
                        // the previous rows rather than appending to them.
                        if (page == 1) {
                            datas.clear()
                        }
                        datas.addAll(data.rows)
                        adapter.notifyDataSetChanged()

                        // When no rows remain after the update, the list shows "暂无数据" as its
                        // footer text.
                        if (datas.isEmpty()) {
                            lv_list.setLoadMoreText("暂无数据")
                        }
                    }
                }

                // The spinner is cleared on error, then the base handling runs.
                override fun onError(t: Throwable) {
                    lv_list.isRefreshing = false
                    super.onError(t)
                }
            })


    }

}
