/*
 * Shows a paged list of course chapters for the course id passed through newInstance and starts
 * video playback when a chapter is tapped. When it first becomes visible, it wires up the list and
 * refresh listener, loads chapters with getChapter, and registers a click handler that calls
 * getVideo for the tapped position. getVideo requests the chapter's courseware, records the
 * chapter in currentChapter, and hands the path, name and resume point to the hosting
 * NetCourseDetailActivity. Both requests clear the stored user id and open the login screen on a
 * login failure.
 */
package com.obdera.assistant.ui.study

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Chapter
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.study.adapter.ChapterAdapter
import com.obdera.assistant.uitls.Const
import org.jetbrains.anko.bundleOf

class CourseVideoFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.base_recyclerview_layout
    }

    private val lvList: SwipeRefreshRecyclerLayout by lazy {
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list)
    }
    private val datas = ArrayList<Chapter>()
    private val adapter = ChapterAdapter(
        datas
    )
    private val id by lazy {
        arguments?.getString("id") ?: ""
    }
    private var page = 1
    override fun onFirstVisibleToUser() {

        lvList.layoutManager = LinearLayoutManager(activity)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getChapter()
            }

            // Advancing the page first means a failed load-more is undone by the page -= 1 in
            // onError.
            override fun onLoadMore() {
                page++
                getChapter()
            }

        })
        lvList.adapter = adapter
        getChapter()
        adapter.setOnItemClickListener { view, position ->
            getVideo(position)

        }
    }

    private fun getChapter() {
        // Requests Const.PAGE_SIZE chapters of the current page; the results replace datas on page
        // 1 and are appended on later pages.
        HttpManager.courseChapterList(page, id, Const.PAGE_SIZE)
            .defaultScheduler()
            .subscribe(object :
                ResultDataSubscriber<Chapter>(this) {
                override fun onSuccess(i: Int, list: ArrayList<Chapter>) {
                    dismissDialog()
                    lvList.setRefreshing(false)
                    if (page == 1) {
                        datas.clear()
                    }
                    // When i == 0, the no-data text is shown. When i equals the number already
                    // held, the no-more text is shown and nothing is appended, for example with 10
                    // held and i = 10 on page 2.
                    if (i == 0) {
                        lvList.setLoadMoreText("暂无数据")
                    } else if (i == datas.size) {
                        lvList.setLoadMoreText("没有更多")
                    } else {
                        datas.addAll(list)
                    }

                    adapter.notifyDataSetChanged()
                }

                override fun onSuccess(msg: String, data: Chapter?) {
                    dismissDialog()

                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    lvList.setRefreshing(false)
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

    var currentChapter: Chapter? = null
    private fun getVideo(position: Int) {
        // Chapters without a coursewareId get a toast instead of a request.
        if(datas[position].coursewareId != null){
        HttpManager.courseVideo(datas[position].coursewareId!!).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonObject>(this) {
            // The list form of the response carries nothing to play, so only the dialog is closed.
            override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                dismissDialog()

            }

            override fun onSuccess(msg: String, data: JsonObject?) {
                dismissDialog()
                if (data != null) {
                    // The chapter is read from datas again when the callback runs, so position
                    // must still point to the same chapter when the response arrives.
                    currentChapter = datas[position]
                    val path = data.optString("path")
                    val name = data.optString("name")
                    // Playback starts at 0 when there is no progress or the progress is completed,
                    // and otherwise at process.minutes. The cast throws ClassCastException unless
                    // the host is a NetCourseDetailActivity.
                    currentChapter?.let {
                        (activity as NetCourseDetailActivity).playVideo(path, name,
                                if (it.process == null || it.process.completed) 0
                                else it.process.minutes
                                )

                    }
                }
            }

            override fun isShowToast(): Boolean {
                return true
            }

            // Unlike getChapter, there is no page to roll back here; only the login-failure
            // handling is the same.
            override fun onError(code: Int, msg: String) {
                dismissDialog()
                super.onError(code, msg)
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    val intent =
                        Intent(context, LoginActivity::class.java)
                    startActivity(intent)
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
        }else{
            myToast("该章节暂无课件")
        }
    }

    companion object {
        fun newInstance(id: String): CourseVideoFragment {
            val fragment: CourseVideoFragment = CourseVideoFragment()
            fragment.arguments = bundleOf("id" to id)
            return fragment
        }
    }
}
