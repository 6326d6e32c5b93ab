/*
 * Shows a student's checkout-section plans as a paged, searchable list split into two tabs, "未考核"
 * and "已考核". Tab switches, pull-to-refresh, search submission and onResume reset the shared page
 * counter to 1, load-more advances it, and each then calls getData. getData requests ten items
 * using the current name filter and checkFlag. Page 1 results replace the list and later pages
 * append to it. The adapter renders the same datas list, so it only needs to be notified after
 * changes. If the server reports an expired login, the stored user id is cleared and the login
 * screen opens.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.CheckOutSectionPlanAdapter

import kotlinx.android.synthetic.main.activity_online_exam.*

import org.jetbrains.anko.startActivity

class CheckOutSectionAssessmentStudentActivity:TransparentStatusBarActivity() {

    private val titleName by lazy { intent.getStringExtra("title") }

    /**
     * Becomes true only when the second tab (index 1) is selected and is sent with every request.
     */
    private var checkFlag=false //false未考核
    /**
     * Null means no search filter; it is set from the search box and kept for refresh, load-more
     * and tab switches.
     */
    private var name :String?= null
    override fun initClick() {
        // The clicked position indexes datas directly, which is valid because the adapter displays
        // that same list.
        adapter.setOnItemClickListener { view, position ->
            startActivity<CheckOutSectionExamDetailActivity>("data" to datas[position])
        }

    }

    /**
     * Counts from 1 and is the page number sent with each request.
     */
    var page=1
    val datas = arrayListOf<CheckoutSectionPlan>()
    /**
     * Wraps datas itself, so changes made to datas followed by notifyDataSetChanged are what
     * update the list.
     */
    private val adapter = CheckOutSectionPlanAdapter(datas)

    override fun setContentView(): Int {
        return R.layout.activity_online_exam
    }

    override fun initView() {
        setTitle(titleName)
        tab_bar.setTabData(arrayListOf(object : CustomTabEntity {


            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return "未考核"
            }
        },object : CustomTabEntity {
            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabUnselectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return "已考核"
            }
        }))
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // For example, position 1 gives true and position 0 gives false, and the list then
                // restarts from page 1.
                checkFlag=position==1
                lv_list.setRefreshing(true)
                page=1
                getData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        tab_bar.currentTab=0
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request, and onError steps it back so the next
                // load-more asks for the same page.
                page++
                getData()
            }

        })

        lv_list.adapter = adapter

        et_search.setOnEditorActionListener { v, actionId, event ->
            //搜索功能在这里实现,
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                //隐藏软键盘
                val imm = et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@CheckOutSectionAssessmentStudentActivity.currentFocus!!.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
                // Blank input becomes null, which clears the filter instead of searching for an
                // empty name.
                name = if (et_search.text.toString().isNotEmpty()) {
                    et_search.text.toString()
                } else {
                    null
                }
                page = 1
                lv_list.setRefreshing(true)
                getData()
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            false
        }

    }

    private fun getData(){
        // Requests ten items per page.
        HttpManager.getStudentCheckOutSectionList(name,page,10,checkFlag).defaultScheduler().subscribe(
                object : ResultDataSubscriber<CheckoutSectionPlan>(this) {
                    override fun onSuccess(i: Int, list: ArrayList<CheckoutSectionPlan>) {

                        lv_list.setRefreshing(false)
                        // Clearing only on page 1 makes a refresh replace the list, while later
                        // pages keep earlier rows.
                        if (page==1){
                            datas.clear()
                        }
                        // i is compared with the current row count after any clear. For example,
                        // on page 1 with i = 10, datas is empty, so the list is appended. On page
                        // 2 with i = 10 and 10 rows already shown, "没有更多" is set and nothing is
                        // appended.
                        if (i == 0){
                            lv_list.setLoadMoreText("暂无数据")
                        }else if(i==datas.size){
                            lv_list.setLoadMoreText("没有更多")
                        }else{
                            datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()

                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: CheckoutSectionPlan) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                        // Undoes the increment from onLoadMore so a failed page is not skipped.
                        if (page > 1)
                            page--
                        dismissDialog()
                        // This exact message triggers the logout path: the stored userId is
                        // removed, MainActivity then LoginActivity are started, and the app-held
                        // main activity is finished.
                        if (msg == "未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                }
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 every time the screen returns, which discards any pages loaded
        // earlier.
        lv_list.setRefreshing(true)
        page=1
        getData()
    }

}
