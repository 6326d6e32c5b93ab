/*
 * Shows a paged list of evaluation detail records for one student's formative evaluation, received
 * through the intent extras "data", "type" and "formativeEvalCode". initView wires pull-to-refresh
 * and load-more; each sets page and calls getData, which fetches 10 records per page into the
 * shared datas list that backs the adapter. Tapping a row copies its fields into a new
 * FormativeEvaluate and opens OnePageExamSimpleDetailActivity for a result. A RESULT_OK return
 * reloads the list from page 1. A login-expired error clears the stored userId and sends the user
 * to login.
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
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.network.entity.FormativeEvaluateDetail
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.FormativeEvaluateDetailAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class FormativeEvaluateDetailListActivity : TransparentStatusBarActivity() {
    internal val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    private val formativeEvalCode by lazy { intent.getStringExtra("formativeEvalCode") }
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * The "data" extra must hold a FormativeEvaluate, or the cast throws when getData first reads
     * it.
     */
    private val formativeEvaluate by lazy { intent.getSerializableExtra("data") as FormativeEvaluate }
    override fun setContentView() = R.layout.base_recyclerview_layout

    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    internal val datas = ArrayList<FormativeEvaluateDetail>()
    internal val adapter by lazy { FormativeEvaluateDetailAdapter(datas) }
    override fun initClick() {
        // position indexes datas directly, so the adapter rows and this list must stay in the same
        // order.
        adapter.setOnItemClickListener { view, position ->
            val evaluate = FormativeEvaluate()
            evaluate.studentName = datas[position].studentName
            evaluate.serialNo = if (datas[position].studentNo.isNullOrEmpty()) datas[position].studentNo else datas[position].studentNo
            evaluate.startYear = datas[position].startYear
            evaluate.sourceName = datas[position].sourceName
            // Fall back to the student's own major when the record has none
            evaluate.majorName = if (datas[position].majorName.isNullOrEmpty()) datas[position].studentMajorName else datas[position].majorName
            evaluate.sectionName = datas[position].teacherSectionName
            evaluate.teacherEvalId = datas[position].teacherEvalId
            evaluate.teacherStaffId = datas[position].teacherStaffId
            evaluate.studentStaffId = datas[position].studentStaffId
            evaluate.studentEvalId = datas[position].studentEvalId
            // Request code 1 is not checked in onActivityResult; only the result code decides
            // whether to reload.
            startActivityForResult<OnePageExamSimpleDetailActivity>(1, "data" to evaluate, "formativeEvalCode" to formativeEvalCode, "type" to type)
        }
    }

    override fun initView() {
        setTitle("已评价列表")
        lvList.setLayoutManager(LinearLayoutManager(this))
        // Mode.Both turns on both the pull-to-refresh and load-more callbacks below.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // page is reset before the fetch so onSuccess clears the old rows instead of
                // appending to them.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }

        })
        lvList.setAdapter(adapter)
        // Shows the spinner for the first load; onSuccess and onError both hide it.
        lvList.setRefreshing(true)
        getData()
    }

    /**
     * Page numbers start at 1, and onSuccess reads page to decide whether to clear, so page must
     * be set before each getData call.
     */
    internal var page = 1
    private fun getData() {
        // Requests 10 records per page for this evaluation's studentId and id, at the given
        // endpoint path.
        HttpManager.formativeEvaluateDetailList(
                type,
                page, formativeEvaluate.studentId,
                formativeEvaluate.id, 10, "formativeevaluate/getDetailByPage")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<FormativeEvaluateDetail>(this) {

                    // On page 1 the list is cleared first; rows are added only in the final else
                    // branch.
                    override fun onSuccess(totalCount: Int, datas: java.util.ArrayList<FormativeEvaluateDetail>) {
                        lvList.setRefreshing(false)
                        if (page == 1)
                            this@FormativeEvaluateDetailListActivity.datas.clear()
                        // Rows are appended only when totalCount is nonzero and differs from the
                        // count already held, e.g. 25 total with 10 held on page 2 adds the next
                        // batch.
                        if (totalCount == 0) {
                            lvList.setLoadMoreText("暂无数据")
                        } else if (totalCount == this@FormativeEvaluateDetailListActivity.datas.size)
                            lvList.setLoadMoreText("没有更多")
                        else {
                            this@FormativeEvaluateDetailListActivity.datas.addAll(datas)
                        }
                        adapter.notifyDataSetChanged()


                        dismissDialog()
                    }

                    // Single-object results are not used by this list; this override only closes
                    // the dialog.
                    override fun onSuccess(msg: String?, data: FormativeEvaluateDetail?) {
                        dismissDialog()
                    }

                    override fun isShowToast() = true
                    override fun onError(errorCode: Int, error: String) {
                        super.onError(errorCode, error)
                        if (page > 1)
                            page--
                        lvList.setRefreshing(false)
                        dismissDialog()
                        // The login-expired case is recognised only by this exact error message
                        // text.
                        if (error == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            // MainActivity is started before LoginActivity so login sits on top,
                            // then the app's saved main activity instance is finished.
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code with RESULT_OK triggers a full reload from page 1.
        if (resultCode == Activity.RESULT_OK) {
            lvList.setRefreshing(true)
            page = 1
            getData()
        }

    }
}
