/*
 * Pages through teaching activities from HttpManager.myActivity and opens each one in
 * ActivityDetailActivity. The adapter is built with an OnEvaluate callback that opens the same
 * detail screen with the same extras as a row tap, both under request code 1. Users who are not
 * students also get an add button to AddActivityActivity under that code. Refresh and load-more
 * move the shared page counter before getData merges the page into datas, the list the adapter was
 * given, and any RESULT_OK return reloads from page 1.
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
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.TeachActivityAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 教学活动: the teaching activities the user may see (students: those they can join). A row
 * opens the activity's detail; staff can add an activity.
 */
class TeachActivityActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<TeachActivity>()
    /**
     * Lazy, so the evaluate callback and initClick work on one adapter built on first use;
     * positions index straight into datas.
     */
    internal val adapter by lazy {
        TeachActivityAdapter(datas, object : TeachActivityAdapter.OnEvaluate {
            override fun onEvaluate(position: Int) {
                // Uses the same extras as a row tap, so evaluating and viewing both land on the
                // one detail screen.
                startActivityForResult<ActivityDetailActivity>(1, "type" to "TeachActivity", "data" to datas[position])
            }
        })
    }
    /**
     * The 1-based page to fetch; onError steps back a failed load-more.
     */
    internal var page = 1

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<ActivityDetailActivity>(1, "type" to "TeachActivity", "data" to datas[position])
        }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "教学活动")
        // The add button is hidden for students.
        if (!HuachuangApp.isStudent)
            titleBar.addRightButton("添加") {
                startActivityForResult<AddActivityActivity>(1)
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

    private fun getData() {
        // Every filter argument is null, so only the page varies between calls.
        HttpManager.myActivity(null, null, null, null, page, null).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<TeachActivity>(this) {
                // The merge is checked after a page-1 clear. For example, with total 7 and 7 rows
                // already held, a load-more only shows "没有更多"; with 5 held, the new rows are
                // appended.
                override fun onSuccess(total: Int, list: ArrayList<TeachActivity>) {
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

                // The list endpoint leaves this callback with nothing to do but close the dialog.
                override fun onSuccess(msg: String?, data: TeachActivity?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.isRefreshing = false
                    // Only pages above 1 are rolled back.
                    if (page > 1)
                        page -= 1
                    dismissDialog()
                    // On the session-expired message the stored userId is removed and the app
                    // reopens at MainActivity with LoginActivity on top.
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
        // Any request code counts, so both the detail screen and the add screen can trigger a
        // reload from page 1.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }
}
