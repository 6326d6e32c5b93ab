/*
 * Shows a paged list of tutor tasks, split by two tabs, and lets the user add a task or open one's
 * detail. The selected tab sets a state filter sent with every request. Tab changes,
 * pull-to-refresh and a successful return from the add screen all reset page to 1 before calling
 * getData, while load-more advances it. getData clears or extends the shared datas list that the
 * adapter renders. A login-expired error clears the stored user id and sends the user to the login
 * screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import android.view.View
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
import com.obdera.assistant.ui.work.adapter.TutorTaskAdapter
import kotlinx.android.synthetic.main.activity_tab_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CheckTasksActivity : TransparentStatusBarActivity() {
    /**
     * getData mutates this list and then notifies the adapter that was built from it, so both
     * always refer to the same items.
     */
    val datas = ArrayList<Task>()
    val adapter=TutorTaskAdapter(datas)
    /**
     * Request filter: 1 for the first tab and 0 for the second. It starts at 1 to match currentTab
     * = 0.
     */
    private var state = 1
    /**
     * Pages are 1-based. Page 1 is the only page that clears datas in onSuccess.
     */
    var page=1
    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    override fun initClick() {
    adapter.onItemClickListener={_,position->
        startActivity<TutorTaskDetailActivity>("data" to datas[position])
    }
    }

    override fun initView() {
        title="任务"
        titleBar.addRightButton("添加",0, View.OnClickListener {
            // The result comes back through onActivityResult, which reloads on RESULT_OK.
            startActivityForResult<AddTaskActivity>(1)})
        tab_bar.setTabData(arrayListOf(object : CustomTabEntity {
            override fun getTabTitle(): String {
                return "已发布"
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }
        }, object : CustomTabEntity {
            override fun getTabTitle(): String {
                return "未发布"
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }
        }))
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                lv_list.setRefreshing(true)
                // For example, tapping position 1 sets state 0 and page 1, so the list reloads
                // from the start of the other group.
                state = if (position == 0){
                  1
                }else{
                    0
                }
                page = 1
                getData()
            }

        })
        tab_bar.currentTab = 0
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.onRefreshListener = object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
           // Because page is now above 1, onSuccess keeps the existing items and appends the new
           // ones.
           page++
                getData()
            }
        }
        lv_list.adapter = adapter
        lv_list.setRefreshing(true)
        getData()
    }

    private fun getData() {
        val reqState = state
        val reqPage = page
        HttpManager.tutorTasks(page,state).defaultScheduler()
                .subscribe(object :ResultDataSubscriber<Task>(this){
                    override fun onSuccess(code: Int, list: ArrayList<Task>) {
                        if (reqState != state) return
                        lv_list.setRefreshing(false)
                        // The clear runs before the code check, so a refresh that returns nothing
                        // still empties the old list.
                        if (page == 1){
                            datas.clear()
                        }
                        // Code is used as a count. If it is 0, the no-data footer is shown and
                        // nothing is added. If it equals the items already held, the no-more
                        // footer is shown. Otherwise the returned list is appended. For example,
                        // with 20 items held, code 20 adds nothing, while code 30 appends the
                        // list.
                        if (code == 0){
                            lv_list.setLoadMoreText("暂无数据")
                        }else
                            if (code == datas.size){
                            lv_list.setLoadMoreText("没有更多")
                        }else{
                            datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }
                    // Single-object responses only close the loading dialog.
                    override fun onSuccess(msg: String?, data: Task?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                        dismissDialog()
                        if (reqState == state && page == reqPage && page > 1) {
                            page--
                        }
                        // Matched by exact message text. Other errors only stop the spinner,
                        // close the dialog and step back a failed load-more page.
                        if (msg == "未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            //未登录
                            startActivity<MainActivity>()
                            //跳转到登录页面
                            startActivity<LoginActivity>()
                            // Safe-call, so nothing happens when no main activity is held.
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    /**
     * requestCode is not checked, so any RESULT_OK reloads the first page of the current tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK){
            lv_list.setRefreshing(true)
            page = 1
           getData()
        }
    }
}
