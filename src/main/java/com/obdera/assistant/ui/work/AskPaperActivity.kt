/*
 * Shows a paged list of questionnaires under two tabs, to fill (state 0) and filled (state 1),
 * loaded through HttpManager.askPapers. Switching tabs, pulling to refresh and returning with
 * RESULT_OK all reset page to 1 and reload, while load-more increments page first. The shared page
 * and state fields decide what getData requests and whether the list is replaced or extended.
 * Tapping a pending item opens DoAskPaperActivity only when today falls inside its
 * publish-to-expiry window.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.AskPaperAdapter

import kotlinx.android.synthetic.main.activity_tab_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AskPaperActivity : TransparentStatusBarActivity(){
    /**
     * Sent to the server as the filter: 0 for the first tab, 1 for the second.
     */
    private var state = 0
    /**
     * The adapter holds this same list, so changes must be followed by notifyDataSetChanged.
     */
    private val datas = ArrayList<Evaluate>()
    private val adapter by lazy { AskPaperAdapter(datas) }
    /**
     * One-based page index; page 1 replaces the list and later pages append to it.
     */
    private var page = 1
    override fun setContentView(): Int =R.layout.activity_tab_list

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            val evaluate = datas[position]
            // Only items with status 0 react to taps; every other status is ignored.
            if (evaluate.status==0){
                val nowTime = parserTime(evaluate.nowDate,"yyyy-MM-dd") //系统当前日期
                // The first ten characters are the yyyy-MM-dd part, so the check compares whole
                // days, and both the publish day and the expiry day count as inside the window.
                val expireDay = parserTime(evaluate.expireDate?.substring(0,10),"yyyy-MM-dd")  //截止时间
                if (nowTime <= expireDay){
                    val publishDay = parserTime(evaluate.publishDate?.substring(0,10),"yyyy-MM-dd") //开始时间
                    if (nowTime >= publishDay){
                        // Request code 1 is passed, but onActivityResult reloads on any RESULT_OK
                        // whatever the code.
                        startActivityForResult<DoAskPaperActivity>(1,"data" to evaluate)
                    }else{
                        myToast("填写时间不匹配")
                    }
                }else{
                    myToast("填写时间不匹配")
                }
            }
        }
    }

    override fun initView() {
        title = getString(R.string.ask_paper)
        tab_bar.setTabData(arrayListOf(object :CustomTabEntity{
            override fun getTabTitle(): String {
                return "待填写"
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

        },object :CustomTabEntity{
            override fun getTabTitle(): String {
               return "已填写"
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

        }))
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Any position other than 0 maps to state 1.
                state = if (position == 0) 0 else 1
                lv_list.setRefreshing(true)
                page = 1
                getData()
            }
            override fun onTabReselect(position: Int) {
            }
        })

        // The first tab is selected to match the initial state value of 0.
        tab_bar.currentTab = 0
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object :SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number is raised before the request, so getData fetches the next page.
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        lv_list.setRefreshing(true)
        getData()
    }

    private fun getData(){
        HttpManager.askPapers(page,state)
                .defaultScheduler()
                .subscribe(object :ResultDataSubscriber<Evaluate>(this@AskPaperActivity){
                    override fun onSuccess(count: Int, list: ArrayList<Evaluate>) {
                        lv_list.setRefreshing(false)
                        // On the first page the list is cleared first, so a refresh replaces the
                        // data instead of adding to it.
                        if (page == 1){
                            datas.clear()
                        }
                        // count is the total reported by the server. For example, 0 shows the
                        // no-data footer and adds nothing; a count equal to the items already
                        // shown (for example 20 of 20) shows the no-more footer; otherwise this
                        // page's items are appended, for example when 25 are reported and 20 are
                        // shown.
                        when (count) {
                            0 -> lv_list.setLoadMoreText("暂无数据")
                            datas.size -> lv_list.setLoadMoreText("没有更多")
                            else -> datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // This single-object callback only hides the progress dialog.
                    override fun onSuccess(msg: String?, data: Evaluate?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // The spinner is stopped here too, so a failed load does not leave the
                        // list stuck refreshing.
                        lv_list.setRefreshing(false)
                        if (page > 1)
                            page -= 1
                        dismissDialog()
                        //登录失效，重新登录
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    /**
     * After a questionnaire is submitted, the current tab reloads from its first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK){
            page = 1
            getData()
        }
    }
}
