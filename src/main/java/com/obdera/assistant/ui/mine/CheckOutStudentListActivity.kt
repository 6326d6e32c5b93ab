/*
 * Shows the students of a checkout plan in a searchable, pageable list, and lets a student be
 * opened for assessment only inside the plan's exam window. Each successful list load in getData
 * calls getRangeData, which stores the plan's skill object in skillData. That in turn calls
 * getTimeData, which compares the server time with the skill's date and start/end times and sets
 * canExamFlag. The click handler reads both values, so a student can be opened only after this
 * whole chain has succeeded at least once.
 */
package com.obdera.assistant.ui.mine

import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StudentScoreAdapter
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity

//出科考核，选择学生
class CheckOutStudentListActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_list_seacher
    val datas = arrayListOf<CheckScore>()
    val adapter by lazy { StudentScoreAdapter(datas) }
    /**
     * Read from the "data" intent extra on first use; the cast throws if the caller passed
     * something other than a CheckoutSectionPlan.
     */
    private val plan by lazy { intent.getSerializableExtra("data") as CheckoutSectionPlan }
    /**
     * Assigned only in getRangeData, before getTimeData runs; the click handler reads it only when
     * canExamFlag is true, which is set only after that assignment.
     */
    lateinit var skillData: JsonObject//选完学生后进入相应的大纲技能

    private var page = 1
    private var name: String? = null//输入的名字
    /**
     * Stays false until getTimeData receives a non-null server time, so early clicks only show a
     * toast.
     */
    private var canExamFlag: Boolean = false//是否能按时考核

    override fun initView() {
        setTitle("选择学生")

        et_search.visible()
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                // An empty search field is sent as null rather than as an empty string.
                name = et_search.text.toString().let { if (it.isNotEmpty()) it else null }
                lv_list.isRefreshing = true
                // A search restarts from the first page so its results replace the current rows.
                page = 1
                getData()
            }
            false
        }
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setAdapter(adapter)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Incremented before the request; onError undoes it if the load fails.
                page++
                getData()
            }
        })
        getData()
    }

    private fun getData() {
        HttpManager.checkoutSectionList(plan.id, page, name).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<CheckScore>(this) {
                    override fun onSuccess(msg: String?, data: CheckScore?) {
                        dismissDialog()
                    }


                    override fun onSuccess(code: Int, datas: ArrayList<CheckScore>) {
                        lv_list.isRefreshing = false
                        // The first page clears the list so a refresh or new search replaces old
                        // rows, while later pages append.
                        if (page == 1) this@CheckOutStudentListActivity.datas.clear()
                        // code is compared as a count: 0 shows the empty text, a value equal to
                        // the rows already held (for example 20 and 20) shows "no more" and adds
                        // nothing, and anything else appends the page.
                        when {
                            code == 0 -> lv_list.setLoadMoreText("暂无可选学生")
                            code == this@CheckOutStudentListActivity.datas.size -> lv_list.setLoadMoreText("没有更多")
                            else -> this@CheckOutStudentListActivity.datas.addAll(datas)
                        }
                        adapter.notifyDataSetChanged()
                        // Every successful page load re-fetches the range and time, so canExamFlag
                        // is recomputed each time.
                        getRangeData()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.isRefreshing = false
                        // Rolls back the load-more increment so a retry asks for the same page;
                        // page 1 is never lowered.
                        if (page > 1)
                            page--
                        dismissDialog()
                        // On an expired session, the stored userId is removed, MainActivity is
                        // started with LoginActivity on top, and the app-held main activity is
                        // finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    override fun isShowToast() = true
                })
    }

    /**
     * 获取大纲相关时间info
     */
    fun getRangeData() {
        HttpManager.getRangeByPlanId(plan.id).defaultScheduler().subscribe(object : ResultCommonSubscriber<ResultData<JsonObject>?>() {
            override fun onError(t: Throwable) {
                super.onError(t)
            }

            override fun onSuccess(data: ResultData<JsonObject>?) {
                data as ResultData<JsonObject>
                // The casts throw if the response has no data or no "skill" object.
                this@CheckOutStudentListActivity.skillData = (data.data as JsonObject).get("skill") as JsonObject
                getTimeData()
            }
        })
    }


    fun getTimeData() {
        HttpManager.getNowTime().defaultScheduler().subscribe(object : ResultDataSubscriber<String>(this) {
            override fun onSuccess(code: Int, datas: ArrayList<String>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: String?) {
                // A null time leaves canExamFlag at its previous value.
                if (data != null) {
                    val student_date = data.parserTime("yyyy-MM-dd HH:mm")
                    // The first 11 characters of checkDate form a date prefix; the start and end
                    // times are appended after a space and parsed with the same pattern as the
                    // server time.
                    val checkDate_head = skillData.optString("checkDate").substring(0, 11)
                    val start_date = (checkDate_head + " " + skillData.optString("startTime")).parserTime("yyyy-MM-dd HH:mm")
                    // Both bounds are inclusive, so a server time equal to the start or end time
                    // still allows the exam.
                    val end_date = (checkDate_head + " " + skillData.optString("endTime")).parserTime("yyyy-MM-dd HH:mm")
                    //判断是否能在时间内进行考核
                    canExamFlag = start_date <= student_date && end_date >= student_date
                }
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }

            override fun isShowToast() = true
        })
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            if (canExamFlag) {
                // Passes the skill's volumeId and the clicked row's CheckScore to the skill
                // screen.
                startActivity<CheckOutSectionSkillItemActivity>("volumeId" to skillData.optString("volumeId"), "CheckScore" to datas[position])
            } else {
                myToast("未到考核时间！")
            }
        }
    }

}
