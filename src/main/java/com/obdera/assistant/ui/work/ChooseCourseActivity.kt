/*
 * Shows a paged list of courses from HttpManager.allLessons and lets the user pick one as an
 * elective. initView connects pull-to-refresh and load-more to the shared page counter and
 * getData. getData merges each response into datas, the same list the adapter renders. Tapping a
 * course opens a TipDialog, and confirming sends chooseCourse with that course's ids, sets
 * RESULT_OK and reloads from page 1. Both requests send a session-expired error to the login flow.
 */
package com.obdera.assistant.ui.work

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.ChooseCourseAdapter

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals

class ChooseCourseActivity : TransparentStatusBarActivity() {
    val rv_lesson by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.rv_lesson) }
    /**
     * Backing list shared by reference with the adapter: it is changed in place and followed by
     * notifyDataSetChanged, never replaced. It must stay declared above adapter, because the
     * adapter's initializer reads it during construction.
     */
    val datas = arrayListOf<Course>()

    val adapter = ChooseCourseAdapter(datas, object : ChooseCourseAdapter.OnChooseCourse {
        override fun chooseCourse(position: Int) {
            // The course is captured when the row is tapped, so confirming sends that row's ids
            // even if a reload changes datas before the user presses OK.
            val course = datas[position]
            val dialog = TipDialog()
            // The message warns that the choice cannot be changed afterwards and names the course
            // in brackets.
            dialog.arguments = bundleOf("msg" to "选择后不能修改，确认选修[${course.courseName}]吗？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    HttpManager.chooseCourse(course.listId, course.termId, course.natureId)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonObject>(this@ChooseCourseActivity) {
                                override fun onSuccess(totalCount: Int, list: ArrayList<JsonObject>) {
                                    dismissDialog()
                                }

                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                    myToast("选课提交成功")
                                    // Shows the refresh spinner while the list reloads from page
                                    // 1, and getData's success or error handler clears it.
                                    // RESULT_OK is set here, so the caller learns a course was
                                    // chosen even if the user then backs out.
                                    rv_lesson.refreshing = true
                                    setResult(Activity.RESULT_OK)
                                    page = 1
                                    getData()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Session expired: clear the stored user and send the user to login
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        AnkoInternals.internalStartActivity(this@ChooseCourseActivity, MainActivity::class.java, emptyArray())
                                        AnkoInternals.internalStartActivity(this@ChooseCourseActivity, LoginActivity::class.java, emptyArray())
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "tip")
        }
    })
    /**
     * Page to request next. Load-more increments it before getData, and the error handler
     * decrements it again so a failed load-more retries the same page. Refresh and a successful
     * choice reset it to 1.
     */
    var page = 1
    override fun initView() {
        setTitle("选课")
        rv_lesson.layoutManager = LinearLayoutManager(this)

        rv_lesson.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        rv_lesson.adapter = adapter
        getData()
    }

    override fun initClick() {

    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    fun getData() {
        HttpManager.allLessons(page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Course>(this@ChooseCourseActivity) {
                    override fun onSuccess(totalCount: Int, list: ArrayList<Course>) {
                        rv_lesson.refreshing = false
                        // Page 1 replaces the list, and later pages append to it.
                        if (page == 1) {
                            this@ChooseCourseActivity.datas.clear()
                        }
                        // totalCount is compared with what is already held before appending, so
                        // the last page is still added and the next load-more marks the end.
                        // Example: totalCount is 3 and page 1 returns 3 rows; the size is 0 after
                        // clear, so all 3 are added. On load-more for page 2 the size equals 3, so
                        // the returned list is ignored and the no-more text is shown.
                        if (totalCount == 0) {
                            rv_lesson.loadMoreText = "暂无可选课程"
                        } else if (totalCount == this@ChooseCourseActivity.datas.size) {
                            rv_lesson.loadMoreText = "没有更多"
                        } else {
                            this@ChooseCourseActivity.datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: Course?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        rv_lesson.refreshing = false
                        if (page > 1) page--
                        dismissDialog()
                        // Session expired: clear the stored user and send the user to login
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            AnkoInternals.internalStartActivity(this@ChooseCourseActivity, MainActivity::class.java, emptyArray())
                            AnkoInternals.internalStartActivity(this@ChooseCourseActivity, LoginActivity::class.java, emptyArray())
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
}
