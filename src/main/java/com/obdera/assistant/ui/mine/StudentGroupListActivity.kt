/*
 * Shows a pageable, pull-to-refresh list of section groups fetched from the server and lets the
 * user add or edit them. initView wires the list and triggers the first getData, whose callback
 * appends rows into the shared datas list, which the adapter renders. Both add and edit screens
 * are opened for a result, and a successful return reloads from page 1. A "not logged in" error
 * clears the stored user and sends the user to login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SectionGroup
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SectionGroupAdapter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StudentGroupListActivity : TransparentStatusBarActivity() {

    private val lvList by lazy {  findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList)}
    private val datas = ArrayList<SectionGroup>()
    /**
     * The adapter holds the same datas list this activity mutates, so changes appear only after
     * notifyDataSetChanged.
     */
    private val adapter by lazy { SectionGroupAdapter(datas) }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout
    private val titleName by lazy { intent?.getStringExtra("title") }

    override fun initClick() {
        // Editing uses the same request code 1 as adding, so both returns are handled alike in
        // onActivityResult.
        adapter.setOnItemClickListener { _, i ->
            startActivityForResult<StudentGroupAddActivity>(1,"data" to datas[i],"type" to "edit")
        }
    }

    override fun initView() {
        title = titleName
        titleBar
                .addRightButton(null, R.mipmap.icon_add, View.OnClickListener {
                    startActivityForResult<StudentGroupAddActivity>(1,"type" to "add")
                })
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.adapter = adapter
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh resets to the first page, while load-more advances page before fetching,
                // so page always names the page being requested.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }

        })
        getData()
    }


    /**
     * Page 1 means replace the list, and any higher value means append.
     */
    private var page = 1
    private fun getData() {
        lvList.setRefreshing(true)
        HttpManager.sectionGroupList(page).defaultScheduler().subscribe(object : ResultDataSubscriber<SectionGroup>(this) {
            override fun onSuccess(sum: Int, data: java.util.ArrayList<SectionGroup>) {
                lvList.setRefreshing(false)
                // The clear happens before the count check, so on page 1 sum is compared against
                // an empty list.
                if (page == 1) {
                    datas.clear()
                }
                // Rows are appended only when the server total differs from what is held. With a
                // total of 25 and 20 held, page 2 appends. With 25 held, the next load only shows
                // the end text.
                if (sum == 0) {
                    lvList.setLoadMoreText("暂无可用资料")
                } else if (sum == datas.size) {
                    lvList.setLoadMoreText("没有更多")
                } else {
                    datas.addAll(data)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            // The single-item callback only closes the dialog.
            override fun onSuccess(msg: String?, data: SectionGroup?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                if (page > 1) page--
                lvList.setRefreshing(false)
                dismissDialog()
                // Session expired: drop the stored user and go back to login
                if (msg.equals("未登录或登录失效")){
                    SPUtils.instance().remove("userId").apply()
                    // LoginActivity is started last, so it sits above the fresh MainActivity.
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any OK result reloads from page 1.
        if (resultCode == Activity.RESULT_OK) {
            page=1
            getData()
        }
    }
}
