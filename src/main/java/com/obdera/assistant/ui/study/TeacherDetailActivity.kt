/*
 * Shows one teacher's profile as a list header above a paged list of that teacher's online
 * courses, and enrolls the user in a course when an item is tapped. initView fills the header from
 * the Teacher passed in the intent, wires pull-to-refresh and load-more to the shared page
 * counter, and makes the first getData call. getData fetches courses for the current page and
 * fills datas, which the adapter displays. Tapping an item first checks enrollment: an enrolled
 * course opens directly, otherwise a confirm dialog leads to a join request. A "not logged in or
 * login expired" error clears the stored userId and sends the user to login.
 */
package com.obdera.assistant.ui.study

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.study.adapter.NetCourseAdapter
import com.obdera.assistant.uitls.resUrl
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class TeacherDetailActivity : TransparentStatusBarActivity() {
    /**
     * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
     * is called, so it must stay this same instance.
     */
    val datas: ArrayList<NetCourse> = arrayListOf()
    val adapter: NetCourseAdapter = NetCourseAdapter(datas, true)
    private val teacher: Teacher by lazy {
        // The activity must be started with a Teacher under the "data" extra; every later use of
        // teacher reads this value.
        intent.getSerializableExtra("data") as Teacher
    }
    private val lvList: SwipeRefreshRecyclerLayout by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list)
    }
    override fun initClick() {
        // The position i indexes datas directly, and the header is set through the adapter.
        adapter.setOnItemClickListener { view, i ->
            HttpManager.courseIsJoin(datas[i].id)
                    .defaultScheduler()
                    .subscribe(object : ResultCommonSubscriber<JsonObject>(this@TeacherDetailActivity) {
                        override fun onError(t: Throwable?) {
                            super.onError(t)
                        }

                        override fun onSuccess(data: JsonObject?) {
                            data?.let {
                                val optJsonObj = it.get("data")
                                // A JSON null "data" in the enrollment-check reply means the user
                                // has not joined this course, so a confirm dialog is shown; any
                                // other value opens the course details directly.
                                if (optJsonObj.isJsonNull) {
                                    val tipDialog = TipDialog()
                                    tipDialog.arguments = bundleOf("msg" to "是否报名该课程？")
                                    tipDialog.setCallback(object : TipDialog.OnClickCallback {
                                        override fun onOk() {
                                            // The join request reads datas[i] again when the
                                            // dialog is confirmed, not when the item was tapped,
                                            // so a refresh in between could change which course is
                                            // joined.
                                            HttpManager.joinCourse(datas[i].id)
                                                    .defaultScheduler()
                                                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@TeacherDetailActivity) {
                                                        override fun onError(code: Int, msg: String) {
                                                            super.onError(code, msg)
                                                            dismissDialog()
                                                            if (msg == "未登录或登录失效") {
                                                                // Removing userId from preferences logs the user out
                                                                // locally before MainActivity is started and
                                                                // LoginActivity is opened on top of it.
                                                                SPUtils.instance().remove("userId").apply()
                                                                startActivity<MainActivity>()
                                                                startActivity<LoginActivity>()
                                                                // HuachuangApp.mainActivity is finished after the
                                                                // new activities are started; if it is null, nothing
                                                                // is finished.
                                                                HuachuangApp.mainActivity?.finish()
                                                            }
                                                        }

                                                        override fun onSuccess(msg: String, data: JsonObject?) {
                                                            myToast("报名成功")
                                                            // After a successful join, the same course object is
                                                            // passed to the detail screen under "data".
                                                            startActivity<NetCourseDetailActivity>("data" to datas[i])
                                                            dismissDialog()
                                                        }

                                                        override fun isShowToast(): Boolean {
                                                            return true
                                                        }

                                                        override fun onSuccess(total: Int, data: ArrayList<JsonObject>) {
                                                            dismissDialog()
                                                        }

                                                    })
                                        }

                                        // Cancelling only closes the dialog; no request is sent.
                                        override fun onCancel() {
                                        }
                                    })
                                    tipDialog.show(supportFragmentManager, "tip")

                                } else {
                                    // 已报名 进入详情
                                    startActivity<NetCourseDetailActivity>("data" to datas[i])
                                }
                            }
                        }
                    })

        }
    }

    override fun initView() {
        setTitle(teacher.teacherName)
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh starts again from page 1, and the page-1 success branch clears datas
                // before the new page is added.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Load-more asks for the next page; onError moves the counter back if that request
                // fails.
                page++
                getData()
            }

        })
        lvList.adapter = adapter
        //添加头部
        val header = layoutInflater.inflate(R.layout.header_teacher_detail, lvList, false)
        // Joins sectionName and titleName, and uses "" for either one when it is null or empty;
        // for example sectionName "Math" with titleName null gives "Math", and both empty gives
        // "".
        header.findViewById<TextView>(R.id.tv_title).text = (if (null != teacher.sectionName && !teacher.sectionName!!.isEmpty()) teacher.sectionName!! else "") + if (null != teacher.titleName && !teacher.titleName!!.isEmpty()) teacher.titleName!! else ""
        header.findViewById<TextView>(R.id.tv_name).text = teacher.teacherName
        header.findViewById<SimpleDraweeView>(R.id.iv_head).setImageURI(teacher.avatar?.resUrl())
        // Shows a fixed placeholder text when the teacher has no brief.
        header.findViewById<TextView>(R.id.tv_introduce).text = teacher.brief ?: "暂无介绍"
        adapter.setHeaderView(header)
        // Loads the first page as soon as the views are set up.
        getData()
    }


    /**
     * Current page number. It starts at 1 and is changed by the refresh and load-more callbacks
     * before each getData call.
     */
    var page: Int = 1
    private fun getData() {
        // staffId must be set on the Teacher passed in; getData stops with an exception if it is
        // null.
        HttpManager.teacherCourse(page, teacher.staffId!!)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<NetCourse>(this@TeacherDetailActivity) {
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.setRefreshing(false)
                        // Moves the page back after a failed load-more so the next attempt asks
                        // for the same page; page 1 is never lowered.
                        if (page > 1) {
                            page--
                        }
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    override fun onSuccess(msg: String, data: NetCourse?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(total: Int, data: ArrayList<NetCourse>) {
                        lvList.setRefreshing(false)
                        if (page == 1) {
                            datas.clear()
                        }
                        // total is compared with the rows already held; for example, with total 25
                        // and 20 rows in datas, the new page is added, but once datas holds 25, a
                        // further load-more only shows "no more" and adds nothing.
                        if (total == 0) {
                            lvList.setLoadMoreText("暂无课程")
                        } else if (total == datas.size) {
                            lvList.setLoadMoreText("没有更多")
                        } else {
                            datas.addAll(data)
                        }
                        // Called on every success, so an empty result or a cleared page-1 list is
                        // also redrawn.
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }
                })
    }

    override fun setContentView(): Int {
        // The base activity inflates this layout; it must contain a SwipeRefreshRecyclerLayout
        // with id lv_list for the lazy lvList lookup to work.
        return R.layout.base_recyclerview_layout
    }
}
