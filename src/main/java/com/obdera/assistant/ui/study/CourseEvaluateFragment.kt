/*
 * Shows a paged, pull-to-refresh list of comments for the id passed through newInstance. The first
 * time the fragment becomes visible, it wires up the list, adapter and refresh listener and loads
 * page 1. Refresh and load-more either reset or advance the shared page counter and then call
 * getData. The callbacks of getData replace or extend the shared datas list and refresh the
 * adapter. A login failure clears the stored user id and opens the login screen.
 */
package com.obdera.assistant.ui.study

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Comment
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.study.adapter.CommentAdapter
import org.jetbrains.anko.bundleOf

class CourseEvaluateFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.base_recyclerview_layout
    }

    /**
     * Resolved on first use through view!!, so it may only be touched once the view exists, as in
     * onFirstVisibleToUser or later.
     */
    private val lvList: SwipeRefreshRecyclerLayout by lazy {
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list)
    }
    private val datas = ArrayList<Comment>()
    /**
     * The adapter wraps the same datas list that getData changes, so notifyDataSetChanged is
     * enough to show new results.
     */
    private val adapter = CommentAdapter(
            datas
    )
    private var page = 1
    override fun onFirstVisibleToUser() {
        lvList.layoutManager = LinearLayoutManager(activity)
        lvList.adapter = adapter
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request and is rolled back in onError if the
                // request fails.
                page++
                getData()
            }

        })
        getData()
    }

    /**
     * Read lazily from the arguments that newInstance sets; without them the id falls back to an
     * empty string.
     */
    private val id by lazy {
        arguments?.getString("id") ?: ""
    }

    private fun getData() {
        HttpManager.getComment(id, page).defaultScheduler().subscribe(object :
                ResultDataSubscriber<Comment>(this) {

            override fun onSuccess(i: Int, list: ArrayList<Comment>) {
                dismissDialog()
                lvList.setRefreshing(false)
                // Page 1 replaces the list; later pages are appended to it.
                if (page == 1) datas.clear()
                when {
                    i == 0 -> {
                        lvList.setLoadMoreText("暂无评论")
                    }
                    // Nothing is appended when i equals the number of items already held. For
                    // example, on page 3 with 20 items held and i = 20, only the no-more text is
                    // set.
                    i == datas.size -> {
                        lvList.setLoadMoreText("没有更多")
                    }
                    else -> {
                        datas.addAll(list)
                    }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onSuccess(msg: String, data: Comment?) {
                dismissDialog()

            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                dismissDialog()
                super.onError(code, msg)
                lvList.setRefreshing(false)
                // Undoes the page advance from onLoadMore, so the next load-more asks for the same
                // page again.
                if (page > 1)
                    page -= 1
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    val intent =
                        Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    companion object {
        fun newInstance(id: String): CourseEvaluateFragment {
            val fragment: CourseEvaluateFragment = CourseEvaluateFragment()
            fragment.arguments = bundleOf("id" to id)
            return fragment
        }
    }

    /**
     * Can be called from outside to reload from page 1 while the refresh spinner shows; it touches
     * lvList, so the view must already exist.
     */
    fun refreshData() {
        lvList.setRefreshing(true)
        page = 1
        getData()
    }
}
