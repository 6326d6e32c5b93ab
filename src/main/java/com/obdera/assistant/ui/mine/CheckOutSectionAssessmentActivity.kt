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

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.CheckOutSectionPlanAdapter

import kotlinx.android.synthetic.main.activity_recycler_with_search.*

import org.jetbrains.anko.startActivity

class CheckOutSectionAssessmentActivity : TransparentStatusBarActivity() {


    private val titleName by lazy { intent.getStringExtra("title") }

    val datas = arrayListOf<CheckoutSectionPlan>()
    val adapter = CheckOutSectionPlanAdapter(datas)
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout) }

    override fun initClick() {
        adapter.setOnItemClickListener { _, i ->
            startActivity<CheckOutStudentListActivity>("data" to datas[i])
        }
    }

    override fun initView() {
        setTitle(titleName)
        et_search.setOnEditorActionListener { _, p1, _ ->
            if (p1 == EditorInfo.IME_ACTION_SEARCH) { //修改回车键功能
                //隐藏软键盘
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(this@CheckOutSectionAssessmentActivity.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // An empty search box sends null, which asks for the unfiltered list.
                name = if (et_search.text.toString().isNotEmpty()) et_search.text.toString() else null
                showDialog()
                // A new search resets to page 1 so the results replace the old list rather than
                // appending to it.
                page = 1
                getData()
            }
            // Returning false lets the editor still run its default action handling.
            false
        }

        swipeRefreshLayout.layoutManager = LinearLayoutManager(this)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request; getData reads this field when it runs.
                page += 1
                getData()
            }
        })
        swipeRefreshLayout.adapter = adapter

        showDialog()
        getData()
    }

    private var checkFlag = false
    private var name: String? = null
    var page = 1
    private fun getData() {
        val requestPage = page
        HttpManager.getCheckOutSectionAssessmentList(name, requestPage, 10, checkFlag)
            .defaultScheduler()
            .subscribe(
                object : ResultDataSubscriber<CheckoutSectionPlan>(this) {
                    // A page of results replaces the list when page is 1 and is appended
                    // otherwise; once datas.size equals the server total the page is dropped and
                    // "no more" is shown, so total bounds the list.
                    override fun onSuccess(total: Int, list: ArrayList<CheckoutSectionPlan>) {
                        if (requestPage != page) return
                        lvList.setRefreshing(false)
                        // Clearing here instead of before the request keeps the old rows visible
                        // until the first page arrives.
                        if (requestPage == 1) {
                            datas.clear()
                        }
                        when {
                            total == 0 -> lvList.setLoadMoreText("暂无数据")
                            total == datas.size -> lvList.setLoadMoreText("没有更多")
                            else -> datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()

                        dismissDialog()

                    }

                    override fun onSuccess(msg: String?, data: CheckoutSectionPlan?) {
                        dismissDialog()

                    }


                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.setRefreshing(false)
                        if (requestPage == page && page > 1) page -= 1
                        dismissDialog()
                        // The session-expired message is matched as exact text, so any change to
                        // the server wording skips this logout path.
                        if (msg == "未登录或登录失效") {
                            // Clearing userId before starting MainActivity then LoginActivity
                            // leaves login on top; finishing the stored main activity drops the
                            // old stack instance.
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            this@CheckOutSectionAssessmentActivity.startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })
    }


    /**
     * Every return to this screen reloads from page 1, so the list also reflects changes made in
     * CheckOutStudentListActivity.
     */
    override fun onResume() {
        super.onResume()
        lvList.setRefreshing(true)
        page = 1
        getData()
    }

    override fun setContentView(): Int {
        return R.layout.activity_recycler_with_search
    }
}
