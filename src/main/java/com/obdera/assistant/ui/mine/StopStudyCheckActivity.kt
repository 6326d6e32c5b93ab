/*
 * Shows a paged list of stop-training requests for review, searchable by name, and opens a detail
 * screen for each. The page number and the name filter live in fields that getData reads. So every
 * trigger (search, pull-to-refresh, load-more, return from detail) sets them first and then calls
 * getData. Results go into datas, the same list the adapter was built with, followed by
 * notifyDataSetChanged.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StopStudyCheckAdapter
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StopStudyCheckActivity : TransparentStatusBarActivity() {
    override fun initClick() {
        adapter.setOnItemClickListener { _, i ->
            startActivityForResult<StopStudyDetailActivity>(1, "data" to datas[i])
        }
    }

    /**
     * A null value means no name filter, because an empty search box is mapped to null rather than
     * sent as an empty string.
     */
    private var name: String? = null
    override fun initView() {
        setTitle("终止培训审核")
        et_search.visible()
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                val tempName = et_search.text.toString()
                name = if (tempName.isNotEmpty()) tempName else null
                lv_list.setRefreshing(true)
                page = 1
                getData()
            }
            // Returning false leaves the editor action to its default handling after the search
            // starts.
            false
        }
        lv_list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        lv_list.adapter = adapter
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request, and only a page-1 result clears the
                // list, so load-more appends.
                page++
                getData()
            }

        })
        getData()
    }

    val datas = arrayListOf<StopStudy>()
    /**
     * The adapter holds datas itself, so changes to this list appear after notifyDataSetChanged.
     */
    val adapter = StopStudyCheckAdapter(datas)
    var page = 1
    private fun getData() {
        HttpManager.stopStudyCheckList(page, name).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StopStudy>(this) {
                    override fun onSuccess(code: Int, list: ArrayList<StopStudy>) {
                        lv_list.setRefreshing(false)
                        if (page == 1) {
                            // Clearing happens before the code check, so a refresh drops the old
                            // rows even when nothing new is added.
                            datas.clear()
                        }
                        // The code is compared with the number of rows already held. A code of 0
                        // shows the empty text, a code equal to datas.size shows the no-more text
                        // without appending, and any other code appends the page. For example,
                        // with 10 rows held, code 10 appends nothing and code 15 appends list.
                        when (code) {
                            0 -> {
                                lv_list.setLoadMoreText("暂无数据")
                            }
                            datas.size -> {
                                lv_list.setLoadMoreText("没有更多")
                            }
                            else -> {
                                datas.addAll(list)
                            }
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // This list does not use a single-object success, so it only hides the
                    // progress dialog.
                    override fun onSuccess(msg: String?, data: StopStudy?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                        if (page > 1) page--
                        dismissDialog()
                        // Session expired: clear the stored user and go back to login
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    override fun setContentView(): Int {
        return R.layout.activity_list_seacher
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result reloads from page 1 and keeps the current name filter.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }
}
