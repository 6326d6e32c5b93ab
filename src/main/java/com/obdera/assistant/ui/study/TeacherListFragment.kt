/*
 * Shows a two-column grid of teachers loaded page by page from HttpManager.hotTeachers.
 * Pull-to-refresh resets to page 1, and load-more moves to the next page. Setup waits for
 * onFirstVisibleToUser, which wires up the grid, starts the first load and opens
 * TeacherDetailActivity when a teacher is tapped. Every request goes through getData, whose
 * subscriber updates the shared datas list, the page counter and the refresh state.
 */
package com.obdera.assistant.ui.study

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.study.adapter.HotTeacherAdapter

class TeacherListFragment : BaseFragment() {
    /**
     * Lazy and dependent on view!!, so it must first be touched only after the fragment's view
     * exists; onFirstVisibleToUser relies on this.
     */
    private val lvList: SwipeRefreshRecyclerLayout by lazy { view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    override fun contentViewId(): Int {
        return R.layout.base_recyclerview_layout
    }

    /**
     * The list handed to the adapter; this fragment changes it in place and then calls
     * notifyDataSetChanged.
     */
    val datas = ArrayList<Teacher>()
    val adapter = HotTeacherAdapter(datas)
    var page: Int = 1
    override fun onFirstVisibleToUser() {
        lvList.layoutManager = GridLayoutManager(activity as Context,2)
        lvList.adapter = adapter
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            // Page advances before the request; a failed load rolls it back.
            override fun onLoadMore() {
                page++
                getData()
            }

        })
        getData()
        adapter.setOnItemClickListener { _, i ->
            val intent = Intent(getContext(), TeacherDetailActivity::class.java)
            // Indexes datas with the clicked position i, so grid positions must follow the order
            // of datas.
            intent.putExtra("data", datas[i])
            startActivity(intent)
        }
    }

    private fun getData() {
        HttpManager.hotTeachers(page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Teacher>(this@TeacherListFragment) {
                    override fun onSuccess(total: Int, data: ArrayList<Teacher>) {
                        dismissDialog()
                        lvList.isRefreshing = false
                        // A refresh or the first load replaces the list instead of appending to
                        // it.
                        if (page == 1) {
                            datas.clear()
                        }
                        when {
                            total == 0 -> lvList.loadMoreText = "暂无数据"
                            // When the list already holds total items, the page's data is not
                            // appended. For example, with total 25 and 20 held, the next page is
                            // appended; with 25 held, only the footer text is set.
                            total == datas.size -> lvList.loadMoreText = "没有更多"
                            else -> datas.addAll(data)
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onSuccess(msg: String?, data: Teacher?) {
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        dismissDialog()
                        super.onError(code, msg)
                        lvList.isRefreshing = false
                        if (page > 1) {
                            page--
                        }
                        // An error with exactly this message clears the stored userId, opens
                        // LoginActivity and finishes the main activity if one is registered.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            val intent = Intent(context, LoginActivity::class.java)
                            startActivity(intent)
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })
    }
}
