/*
 * Shows a paged, two-tab list of Evaluate records whose request type comes from the launching
 * intent's "type" extra, and lets a row be submitted for review after a confirmation dialog. Tab
 * selection sets state, and pull-to-refresh and load-more set page. Every path then calls getData,
 * which picks one of two HttpManager list calls and merges the result into datas, the list the
 * adapter draws from. Submitting a row, or returning RESULT_OK from the detail screen, reloads the
 * list. All the network handlers share the same session-expired handling, which clears the stored
 * userId and opens the login screen.
 */
package com.obdera.assistant.ui.chuxiong

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.network.entity.TalkData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.chuxiong.adapter.TeacherEvaluateAdapter
import com.obdera.assistant.ui.mine.EvaluateDetailActivity
import kotlinx.android.synthetic.main.activity_tab_list.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TeacherEvaluateListActivity : TransparentStatusBarActivity() {
    /**
     * Status filter sent with list requests: null for the first tab and 2 for the second. getData
     * also uses it to choose which endpoint to call.
     */
    private var state:Int?=null
    /**
     * Read from the intent once, on first use, then reused for every request and for the detail
     * screen. It is null if the extra was absent.
     */
    private val code by lazy {
        intent.getStringExtra("type")
    }

    /**
     * Backing list shared with the adapter. Only getData's list callbacks clear or append to it,
     * and each one notifies the adapter afterwards.
     */
    val  datas=ArrayList<Evaluate>()
    /**
     * Built at field initialisation. A row button opens a confirmation dialog, and only its OK
     * path submits the row. The row is looked up in datas by position when the button is clicked,
     * and that row is submitted when OK is pressed.
     */
    val adapter= TeacherEvaluateAdapter(datas, object : TeacherEvaluateAdapter.OnBtnClick {
        override fun btnClick(position: Int) {
            val obj=datas[position]
            val dialog= TipDialog()
            dialog.arguments= bundleOf("msg" to "是否确认提交审核？")
            dialog.setCallback(object : TipDialog.OnClickCallback{
                override fun onOk() {
                    commit(obj)
                }

                override fun onCancel() {

                }

            })
            dialog.show(supportFragmentManager,"commit")
        }

    })

    override fun initClick() {
        // Opens the detail screen with request code 1 and passes the row and the type.
        // onActivityResult reloads the list when that screen returns RESULT_OK.
        adapter.setOnItemClickListener { view, i ->
            startActivityForResult<EvaluateDetailActivity>(1,"data" to datas[i],"type" to code)
        }
    }

    /**
     * Submits one record's id and sectionId with the current type. On success it resets page to 1
     * and calls getData, so datas is cleared before the reloaded rows are merged.
     */
    fun commit(obj:Evaluate){
        HttpManager.commitTeacherEvaluate(obj.id,obj.sectionId,code)
                .defaultScheduler()
                .subscribe(object :ResultDataSubscriber<TalkData>(this){
                    override fun onSuccess(msg: String, data: TalkData?) {
                        myToast("提交成功")
                        page=1
                        getData()
                        dismissDialog()
                    }

                    override fun onSuccess(i: Int, list: ArrayList<TalkData>) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Session expired: clear the login and send the user back to the login screen
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            // LoginActivity is started after MainActivity, so it opens on top of
                            // the new main screen. The finish call is skipped when no main
                            // activity is held.
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })
    }

    /**
     * Current page number: reset to 1 on refresh, on tab change and on an OK result, and
     * incremented on load-more.
     */
    var page=1
    override fun initView() {
        setTitle("评价列表")
        tab_bar.setTabData(arrayListOf(
                object : CustomTabEntity {
                    override fun getTabTitle(): String {
                        return "未评价"
                    }

                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }

                },
                object : CustomTabEntity {
                    override fun getTabTitle(): String {
                        return "已评价"
                    }

                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }

                }
        ))
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(p: Int) {
                // Switching tabs always restarts at page 1 and shows the refresh spinner before
                // loading.
                state=if(p==0)null else 2
                lv_list.setRefreshing(true)
                page=1
                getData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        tab_bar.currentTab=0
        lv_list.layoutManager=LinearLayoutManager(this)
        // Both enables pull-to-refresh and load-more, which the listener below handles.
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page=1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }

        })
        lv_list.adapter=adapter
        // The first load runs with state still null, which is the first tab's list.
        lv_list.setRefreshing(true)
        getData()
    }

    fun getData(){
        // Since null is never 2, this test is true exactly when state is not 2. The first tab uses
        // evaluateList, the second uses teacherEvaluateList, and both result handlers merge rows
        // the same way.
        if(state==null||state!=2){
            HttpManager.evaluateList(code,page,state)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Evaluate>(this){
                        override fun onSuccess(msg: String, data: Evaluate?) {
                            // The single-object callback only closes the loading dialog and leaves
                            // the list untouched.
                            dismissDialog()
                        }

                        override fun onSuccess(i: Int, list: ArrayList<Evaluate>) {
                            lv_list.setRefreshing(false)
                            // Example: on page 1, datas is cleared first. A count i of 0 shows the
                            // no-data text, and any positive count differs from the empty size, so
                            // the rows are added. On page 2 with 10 rows held, a count of 10 shows
                            // the no-more text and adds nothing, while a count of 20 appends the
                            // list.
                            if (page==1){
                                datas.clear()
                            }
                            if(i==0){
                                lv_list.setLoadMoreText("暂无数据")
                            }else if(i==datas.size){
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

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            // The spinner is stopped on failure too, so a failed load does not
                            // leave the refresh indicator running.
                            lv_list.setRefreshing(false)
                            if(page>1) page--
                            dismissDialog()
                            // Session expired: clear the login and send the user back to the login screen
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }

                    })
        }else{
            // Reached only when state is 2. The result is merged by the same rules as the first
            // branch.
            HttpManager.teacherEvaluateList(code,page,state)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Evaluate>(this){
                        override fun onSuccess(msg: String, data: Evaluate?) {
                            dismissDialog()
                        }

                        override fun onSuccess(i: Int, list: ArrayList<Evaluate>) {
                            lv_list.setRefreshing(false)
                            if (page==1){
                                datas.clear()
                            }
                            if(i==0){
                                lv_list.setLoadMoreText("暂无数据")
                            }else if(i==datas.size){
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

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            lv_list.setRefreshing(false)
                            if(page>1) page--
                            dismissDialog()
                            // Session expired: clear the login and send the user back to the login screen
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }

                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code is accepted. Only the result code is checked before reloading from page
        // 1 with the spinner shown.
        if(resultCode== Activity.RESULT_OK){
            lv_list.setRefreshing(true)
            page=1
            getData()
        }
    }

    override fun setContentView(): Int {
        return  R.layout.activity_tab_list
    }
}
