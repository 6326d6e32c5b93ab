/*
 * Shows a paged, swipe-refreshable list of evaluations for the type code passed in the "type"
 * extra, filtered by two tabs. Tab changes, pull-to-refresh, load-more and an OK result from the
 * detail screen all set the shared page and state fields and then call getData, which requests
 * that page from HttpManager.evaluateList. A page-1 response clears the list before the count
 * check decides whether items are added. A session-expired error clears the stored userId and
 * opens login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.EvaluateAdapter

import kotlinx.android.synthetic.main.activity_tab_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EvaluateListActivity : TransparentStatusBarActivity() {
    /**
     * Read once on first use; the same value goes to the adapter, every list request and the
     * detail screen.
     */
    private val code by lazy { intent.getStringExtra("type") }

    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    internal val datas = arrayListOf<Evaluate>()

    internal val adapter: EvaluateAdapter by lazy { EvaluateAdapter(datas, code) }

    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    override fun initClick() {
        // The index reads straight from datas; onActivityResult ignores the request code 1 and
        // reacts only to the result code.
        adapter.setOnItemClickListener { v, index ->
            startActivityForResult<EvaluateDetailActivity>(1, "data" to datas[index], "type" to code)

        }
    }

    /**
     * One-based page number: reset to 1 on refresh, tab change or OK result, and incremented
     * before a load-more request.
     */
    internal var page = 1

    override fun initView() {
        setTitle("评价列表")

        tab_bar.setTabData(arrayListOf(
            object : CustomTabEntity {
                override fun getTabUnselectedIcon(): Int {
                    return 0
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabTitle(): String {
                    return "未评价"
                }

            },
            object : CustomTabEntity {
                override fun getTabUnselectedIcon(): Int {
                    return 0
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabTitle(): String {
                    return "已评价"
                }

            }))

        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // The first tab sends no state filter and the second sends 2.
                state = if (position == 0) null else 2
                lv_list.isRefreshing = true
                page = 1
                getData()
            }
        })
        tab_bar.currentTab = 0
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both

        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The counter is advanced before the request, and an error rolls it back.
                page++
                getData()
            }
        })

        lv_list.adapter = adapter
        // The first load runs here with state still null, which matches tab 0.
        lv_list.isRefreshing = true
        getData()
    }

    /**
     * Starts as null so the first request matches the initially selected first tab.
     */
    private var state: Int? = null

    private fun getData() {
        HttpManager.evaluateList(code, page, state)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Evaluate>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(i: Int, list: ArrayList<Evaluate>) {
                    lv_list.isRefreshing = false
                    // Clearing comes before the count check, so a page-1 response with i of 0
                    // leaves the list empty.
                    if (page == 1)
                        datas.clear()

                    // Example: on page 2 with 10 items already loaded, i of 10 only changes the
                    // footer text, while i of 15 appends list.
                    if (i==0){
                        lv_list.setLoadMoreText("请在轮转时间偏后的日期进行评价,如果这个日期没有评价数据请联系管理人员")
                    }else if (i==datas.size){
                        lv_list.setLoadMoreText("没有更多")
                    }else {

                        datas.addAll(list)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                // The single-object variant carries no list data, so it only closes the dialog.
                override fun onSuccess(msg: String?, t: Evaluate?) {
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    if (page > 1)
                        page--
                    lv_list.isRefreshing = false
                    dismissDialog()
                    // Session expired: clear the stored user and go back to login
                    if (msg == "未登录或登录失效"){
                        SPUtils.instance().remove("userId").apply()
                        // MainActivity is started first so LoginActivity sits above it; the
                        // instance held in HuachuangApp.mainActivity is then finished.
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.let {
                            it.finish()
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }
}
