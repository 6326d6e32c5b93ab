/*
 * Shows the user's tasks as a paged, pull-to-refresh list filtered by one of four tabs. Each tab
 * selection becomes a state code, resets page to 1 and calls getData. getData fetches
 * HttpManager.tasks(page, state) and merges the result into datas, the list TaskAdapter draws.
 * Refresh, load-more and an OK result from TaskDetailActivity all reload through the same getData,
 * so state and page must be set before it runs. Tapping a row opens TaskDetailActivity for a
 * result with that task.
 */
package com.obdera.assistant.ui.work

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
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.TaskAdapter
import kotlinx.android.synthetic.main.activity_tab_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyTaskActivity : TransparentStatusBarActivity() {

    /**
     * State code sent with each request; it stays 0 until a tab selection changes it.
     */
    private var state = 0
    val datas = arrayListOf<Task>()
    val adapter = TaskAdapter(datas)
    /**
     * Page number sent with each request, starting at 1; refresh and tab changes reset it to 1 and
     * load-more increments it before fetching.
     */
    var page = 1
    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    override fun initClick() {
        adapter.setOnItemClickListener({ v, i ->
            val data = datas[i]
            startActivityForResult<TaskDetailActivity>(1, "data" to data)
        })
    }

    override fun initView() {
        setTitle(getString(R.string.my_task))
        // Four fixed tabs with titles only; every icon id is 0.
        val mTabEntities = arrayListOf<CustomTabEntity>(
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int = 0

                    override fun getTabTitle(): String = "待提交"

                    override fun getTabUnselectedIcon(): Int = 0

                },
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int = 0

                    override fun getTabTitle(): String = "已通过"

                    override fun getTabUnselectedIcon(): Int = 0

                },
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int = 0

                    override fun getTabTitle(): String = "审核中"

                    override fun getTabUnselectedIcon(): Int = 0

                },
                object : CustomTabEntity {
                    override fun getTabSelectedIcon(): Int = 0

                    override fun getTabTitle(): String = "已拒绝"

                    override fun getTabUnselectedIcon(): Int = 0

                }
        )
        tab_bar.setTabData(mTabEntities)
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                lv_list.refreshing = true
                // Tab positions do not map to codes in order: 0→0, 1→2, 2→11, 3→1. Picking the
                // third tab (position 2) requests state 11, so reordering the tabs means changing
                // this table too.
                state = when (position) {
                    1 -> 2
                    2 -> 11
                    3 -> 1
                    else -> 0
                }
                // A new filter always restarts at page 1, so the previous tab's rows are cleared
                // when the response arrives.
                page = 1
                getData()
            }

            // Reselecting the current tab does nothing; pulling to refresh reloads it.
            override fun onTabReselect(position: Int) {
            }
        })
        tab_bar.currentTab = 0
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()

            }
        })
        lv_list.adapter = adapter
        // Shows the spinner and loads page 1 with the initial state of 0 as soon as the screen
        // opens.
        lv_list.refreshing = true
        getData()
    }

    private fun getData() {
        HttpManager.tasks(page, state).defaultScheduler().subscribe(object : ResultDataSubscriber<Task>(this) {
            override fun onSuccess(t: Int, d: ArrayList<Task>) {
                lv_list.setRefreshing(false)
                // Page 1 replaces the list, so it is cleared first; later pages append to it.
                if (page == 1)
                    datas.clear()
                // t is checked against the number of rows already held: 0 shows the empty text,
                // equality shows the end text and adds nothing, anything else appends d. With t =
                // 12 and 10 rows held, a page of 2 is added; the next load-more finds 12 == 12 and
                // stops.
                if (t == 0) {
                    lv_list.setLoadMoreText("暂无数据")
                } else if (t == datas.size) {
                    lv_list.setLoadMoreText("没有更多")
                } else
                    datas.addAll(d)
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String, data: Task) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            // The refresh indicator is stopped here as well, so a failed load-more or tab switch
            // does not leave the spinner running.
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.refreshing = false
                if (page > 1)
                    page--
                dismissDialog()
                // On this session-expired message the stored userId is removed and the user is
                // sent to log in; MainActivity is started first, so LoginActivity opens on top of
                // it.
                if(msg == "未登录或登录失效"){
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    /**
     * Any OK result reloads page 1 while keeping the state of the selected tab; requestCode is not
     * checked, and in this class only TaskDetailActivity is started for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode ==Activity.RESULT_OK){
            lv_list.refreshing = true
            page = 1
            getData()
        }
    }
}
