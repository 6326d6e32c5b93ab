/*
 * Shows a paged list of hot courses and lets the user sign up for one or open its detail. Swipe
 * refresh resets the page to 1 and load-more raises it, and both go through getData, which clears
 * the shared list on page 1 and refreshes the adapter. The adapter reads the same datas list the
 * fragment fills, so positions from clicks index straight into it. A click asks the server whether
 * the course is joined: if not, a confirm dialog leads to joinCourse and then the detail screen;
 * otherwise the detail screen opens at once.
 */
package com.obdera.assistant.ui.study

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.study.adapter.NetCourseAdapter
import org.jetbrains.anko.bundleOf

class HotCourseListFragment : BaseFragment() {

    private val lvList: SwipeRefreshRecyclerLayout by lazy {
        // Resolved on first use, so it must not be touched before the fragment's view exists.
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList)
    }

    val datas = ArrayList<NetCourse>()

    /**
     * Holds a reference to datas, so changes to that list appear only after notifyDataSetChanged.
     */
    val adapter = NetCourseAdapter(datas)

    /**
     * One-based page sent to hotCourse; refresh sets it back to 1.
     */
    private var page = 1

    override fun contentViewId(): Int {
        return R.layout.base_recyclerview_layout
    }

    /**
     * Wiring and the first load happen once, on first visibility, not on each view creation.
     */
    override fun onFirstVisibleToUser() {
        lvList.setLayoutManager(LinearLayoutManager(activity))
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number is raised before the request and lowered again on failure, so a
                // failed load-more retries that page on the next try.
                ++page
                getData()
            }
        })
        lvList.setAdapter(adapter)
        getData()

        // The click index i is used later inside async callbacks, so it must still match datas
        // when they run.
        adapter.setOnItemClickListener { _, i ->
            HttpManager.courseIsJoin(datas[i].id)
                    .defaultScheduler()
                    .subscribe(object : ResultCommonSubscriber<JsonObject>(this@HotCourseListFragment) {
                        override fun onSuccess(data: JsonObject?) {
                            val jsonObject = data
                        }

                    })
            HttpManager.courseIsJoin(datas[i].id)
                    .defaultScheduler()
                    .subscribe(object : ResultCommonSubscriber<JsonObject>(this@HotCourseListFragment) {
                        override fun onSuccess(data: JsonObject?) {
                            val jsonObject = data
                            if (jsonObject != null) {
                                // A JSON null under "data" routes to the sign-up dialog; any other
                                // value skips the dialog and opens the detail screen.
                                if (jsonObject.get("data").isJsonNull) {
                                    val dialog = TipDialog()
                                    dialog.arguments = bundleOf("msg" to "是否报名该课程？")
                                    dialog.setCallback(object : TipDialog.OnClickCallback {
                                        override fun onOk() {
                                            HttpManager.joinCourse(datas[i].id)
                                                    .defaultScheduler()
                                                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@HotCourseListFragment) {
                                                        // The list form of the reply only closes the loading
                                                        // dialog and does nothing else.
                                                        override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                                                            dismissDialog()
                                                        }

                                                        // After a successful join, the clicked course is
                                                        // passed to the detail screen under the "data"
                                                        // extra.
                                                        override fun onSuccess(msg: String?, data: JsonObject?) {
                                                            dismissDialog()
                                                            myToast("报名成功")
                                                            val intent = Intent(context,NetCourseDetailActivity::class.java)
                                                            intent.putExtra("data",datas[i])
                                                            startActivity(intent)
                                                        }

                                                        override fun isShowToast(): Boolean {
                                                            return true
                                                        }

                                                        override fun onError(code: Int, msg: String) {
                                                            dismissDialog()
                                                            super.onError(code, msg)
                                                            // Only this exact server message triggers the logout
                                                            // path: the stored userId is removed, login opens
                                                            // and the main activity is finished.
                                                            if (msg == "未登录或登录失效") {
                                                                SPUtils.instance().remove("userId").apply()
                                                                val intent = Intent(context, LoginActivity::class.java)
                                                                startActivity(intent)
                                                                HuachuangApp.mainActivity?.finish()
                                                            }
                                                        }

                                                    })
                                        }

                                        override fun onCancel() {
                                        }

                                    })
                                    // The dialog is shown only while the fragment still has a
                                    // fragment manager.
                                    fragmentManager?.let { dialog.show(it, "tip") }
                                } else {
                                    val intent = Intent(context,NetCourseDetailActivity::class.java)
                                    intent.putExtra("data",datas[i])
                                    startActivity(intent)
                                }
                            }
                        }

                    })
        }
    }

    /**
     * Loads the current page and merges it into datas according to the first int of the reply.
     */
    private fun getData() {
        HttpManager.hotCourse(page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<NetCourse>(this@HotCourseListFragment) {
                    override fun onSuccess(i: Int, list: ArrayList<NetCourse>) {
                        dismissDialog()
                        lvList.setRefreshing(false)
                        // The clear runs before the branches, so a page-1 refresh with no results
                        // leaves an empty list rather than stale rows.
                        if (page == 1) datas.clear()
                        // The first int is compared with 0 and then with the current list size;
                        // the page is appended only when it matches neither. For example, with 10
                        // rows shown, a reply of 10 sets the "no more" text and adds nothing.
                        if (i == 0) {
                            lvList.setLoadMoreText("暂无推荐课程")
                        } else if (i == datas.size) {
                            lvList.setLoadMoreText("没有更多")
                        } else {
                            datas.addAll(list)
                        }
                        // Runs in every branch, so the cleared or unchanged list is redrawn too.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onSuccess(msg: String?, data: NetCourse?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        dismissDialog()
                        super.onError(code, msg)
                        lvList.setRefreshing(false)
                        // The page never drops below 1, so a failed first-page refresh retries
                        // page 1.
                        if (page > 1)
                            page -= 1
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
