/*
 * Pages through lesson change requests, with the server filter chosen by HuachuangApp.role.
 * initView sets up pull-to-refresh and load-more, which move the shared page counter and call
 * getData. getData's list callback merges each page into datas, the list the adapter draws from.
 * Rows open LessonChangeDetailActivity and teachers get an apply button to
 * AddLessonChangeActivity, both under request code 1, and any RESULT_OK coming back reloads from
 * page 1.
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
import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.LessonChangeAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 调课申请: lesson change requests (a teacher's own, otherwise those awaiting approval). A row
 * opens its detail; a teacher can apply for a new change.
 */
class LessonChangeListActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<CourseChange>()
    internal val adapter by lazy { LessonChangeAdapter(datas) }
    /**
     * The 1-based page to request. Load-more raises it before the call and onError lowers it
     * again, so a failed page is asked for again on the next load-more.
     */
    internal var page = 1

    override fun initClick() {
        // Passes the whole CourseChange row at that position to the detail screen.
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<LessonChangeDetailActivity>(1, "data" to datas[position])
        }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "调课申请")
        // The apply button is added only for the "teacher" role, the same check getData uses for
        // its filter.
        if (HuachuangApp.role == "teacher")
            titleBar.addRightButton("申请") {
                startActivityForResult<AddLessonChangeActivity>(1)
            }
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lvList.setAdapter(adapter)
        showDialog()
        getData()
    }

    fun getData() {
        // a teacher's own requests in every state; the approvers' list holds those waiting (11)
        HttpManager.lessonsChange(if (HuachuangApp.role == "teacher") null else 11, page).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<CourseChange>(this) {
                // The merge is checked after page 1 clears the list. A total of 0 shows the empty
                // text, a total equal to the rows already held means all are loaded, and anything
                // else appends. For example, with total 25 and 10 rows a page, datas grows to 10,
                // 20 and then 25; a fourth load-more finds 25 == total and only shows "没有更多".
                override fun onSuccess(total: Int, list: ArrayList<CourseChange>) {
                    lvList.isRefreshing = false
                    if (page == 1) datas.clear()
                    when (total) {
                        0 -> lvList.setLoadMoreText("暂无数据")
                        datas.size -> lvList.setLoadMoreText("没有更多")
                        else -> datas.addAll(list)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                // The list endpoint does not use this callback beyond closing the dialog.
                override fun onSuccess(msg: String?, data: CourseChange?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.isRefreshing = false
                    // Only pages after the first are rolled back; page 1 stays 1.
                    if (page > 1)
                        page--
                    dismissDialog()
                    // The session-expired message clears the stored userId, restarts at
                    // MainActivity with LoginActivity on top, and finishes the instance held in
                    // HuachuangApp.mainActivity.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so returning with RESULT_OK from either the detail or
        // the add screen refetches the first page.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }
}
