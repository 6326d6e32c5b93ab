/*
 * Shows a paged, pull-to-refresh list of formative evaluations, filtered by month, evaluation
 * state and an optional name search. Every filter change resets page to 1 and calls getData, which
 * hands results to GetDataSubscriber; that subscriber rewrites datas and refreshes adapter. The
 * month picker goes through MonthCheckListener and MonthCallback, which write month, inMonth and
 * page back here. Screens opened with request code 1 trigger a full reload when they return.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.ui.mine.adapter.FormativeEvaluateAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_common_two_search.*

import org.jetbrains.anko.startActivityForResult

class FormativeEvaluateListActivity : TransparentStatusBarActivity() {

    private var name: String? = null

    private val titleName by lazy { intent.getStringExtra("title") }
    private val formativeEvalCode by lazy { intent.getStringExtra("formativeEvalCode") }
    private val type by lazy { intent.getStringExtra("type") }

    override fun setContentView(): Int = R.layout.activity_common_two_search

    /**
     * Rows shown by adapter; public because GetDataSubscriber clears it on page 1 and appends each
     * fetched page.
     */
    val datas = arrayListOf<FormativeEvaluate>()
    val adapter by lazy {
        FormativeEvaluateAdapter(datas)
    }

    override fun initClick() {
        // Students filtering on evaluated items open the read-only detail screen, and every other
        // case, teachers included, opens the exam screen; each uses request code 1, so a RESULT_OK
        // return reloads the list.
        adapter.setOnItemClickListener { view, position ->
            if (HuachuangApp.isStudent && !evaluateFlag) {
                startActivityForResult<OnePageExamSimpleActivity>(1, "data" to datas[position], "formativeEvalCode" to formativeEvalCode, "type" to type)
            } else if (HuachuangApp.isStudent && evaluateFlag) {
                startActivityForResult<OnePageExamSimpleDetailActivity>(1, "data" to datas[position], "formativeEvalCode" to formativeEvalCode, "type" to type)
            } else {
                startActivityForResult<OnePageExamSimpleActivity>(1, "data" to datas[position], "formativeEvalCode" to formativeEvalCode, "type" to type)
            }
        }

        adapter.setOnBtnClickCallback(object : FormativeEvaluateAdapter.OnBtnClickCallback {
            override fun onBtnClickCallback(data: FormativeEvaluate) {
                // Only teachers react to the row button, opening the per-item detail list; for
                // students it does nothing.
                if (!HuachuangApp.isStudent) {
                    startActivityForResult<FormativeEvaluateDetailListActivity>(1, "data" to data, "formativeEvalCode" to formativeEvalCode, "type" to type)
                }
            }
        })

        //时间
        cb_param_1.setOnCheckedChangeListener(MonthCheckListener(this))

        //状态
        cb_param_2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_2.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                // The dropdown is rebuilt from stateList each time the state box opens, because
                // strings is the backing list of filterAdapter.
                strings.clear()
                strings.addAll(stateList)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_2.typeface = Typeface.DEFAULT
                if (!cb_param_2.isChecked) {
                    lv_filter.gone()
                }
            }
        }

        filterAdapter.setOnItemClickListener { view, position ->
            if (cb_param_2.isChecked) {
                cb_param_2.text = strings[position]
                cb_param_2.isChecked = false

                // Any choice other than the unevaluated label sets the flag, so picking 已评价
                // requests evaluated items.
                evaluateFlag = cb_param_2.text != "未评价"
            } else {
                cb_param_2.isChecked = false
            }
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }

    /**
     * 过滤选择框内容
     */
    private val strings = arrayListOf<String>()

    /**
     * 适配器
     */
    private val filterAdapter: CenterTextAdapter by lazy {
        CenterTextAdapter(strings)
    }

    /**
     * 状态
     */
    var stateList = arrayListOf("未评价", "已评价")
    /**
     * Last month picked in the dialog, written by MonthCallback; inMonth is the value actually
     * sent with requests and starts at the current month.
     */
    var month: String? = null


    var inMonth: String? = null

    /**
     * 评价标识，false：未评价，true：已评价
     */
    private var evaluateFlag = false

    override fun initView() {
        title = titleName
        cb_param_2.text = "未评价"
        // The request month and the label both use the yyyy-MM pattern, the same shape
        // MonthCallback builds from the dialog text.
        val sdf = SimpleDateFormat("yyyy-MM")
        inMonth = sdf.format(Date())
        cb_param_1.text = sdf.format(Date())

        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Load more only bumps page; GetDataSubscriber keeps existing rows because page is
                // no longer 1.
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        lv_list.isRefreshing = true

        /**
         * 选择框
         */
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.setAdapter(filterAdapter)

        getData()

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.currentFocus.windowToken, 2)
                val str = et_search.text.toString()
                // Blank input clears the keyword, so the next request has no name filter;
                // returning false leaves the editor action unconsumed.
                name = if (str.isNotEmpty()) str else null
                page = 1
                getData()
            }
            false
        }
    }

    var page = 1

    fun getData() {
        // Page size is fixed at 10, and the last argument picks the student or teacher endpoint
        // path by the current role.
        HttpManager.formativeEvaluateList(name, type, page, evaluateFlag, inMonth, 10, if (HuachuangApp.isStudent) {
            "formativeevaluate/studentFormativeByPage"
        } else {
            "formativeevaluate/teacherFormativeByPage"
        }).defaultScheduler()
                .subscribe(GetDataSubscriber(this, true, this, this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any screen returning RESULT_OK causes a reload from page 1, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }
}
