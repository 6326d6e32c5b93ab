/*
 * Pages through students and their teaching teachers, and changes a student's teacher in two
 * steps. The row button stores the student in current and opens ChooseTeacherActivity under
 * request code 2, passing the student's sectionId. onActivityResult reads the chosen teacher's
 * "id" and calls changeTeacher, which sends the old and new teacher ids and reloads from page 1 on
 * success. Listing follows the same paging as the other lists: refresh and load-more move page,
 * and getData merges into datas, the list the adapter was given.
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
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ArrangeTeacherAdapter
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 带教调整: students in rotation and their teaching teacher. The row button picks a teacher, who
 * is then set (or changed) for that student.
 */
class StudentTeacherListActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<Student>()
    internal val adapter by lazy { ArrangeTeacherAdapter(datas) }
    /**
     * The 1-based page to fetch. onError rolls back a failed load-more so the same page is
     * retried.
     */
    internal var page = 1
    /** The student whose teacher is being chosen. */
    private var current: Student? = null

    override fun initClick() {
        adapter.setOnBtnClickCallback(object : ArrangeTeacherAdapter.OnBtnClickCallback {
            override fun onBtnClickCallback(data: Student) {
                // Kept in a field because the picker's result carries only the teacher id, not the
                // student it was picked for.
                current = data
                startActivityForResult<ChooseTeacherActivity>(2, "sectionId" to data.sectionId)
            }
        })
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "带教调整")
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
        // The first argument is null, so only the page changes between calls.
        HttpManager.studentTeacherList(null, page).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Student>(this) {
                // After page 1 clears the list, total 0 shows the empty text, a total equal to the
                // rows held shows "没有更多", and any other total appends. For example, with total 12
                // and 12 rows held, a load-more adds nothing.
                override fun onSuccess(total: Int, list: ArrayList<Student>) {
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
                override fun onSuccess(msg: String?, data: Student?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.isRefreshing = false
                    // Pages after the first are rolled back; page 1 stays put.
                    if (page > 1)
                        page -= 1
                    dismissDialog()
                    // On the session-expired message the stored userId is dropped, MainActivity
                    // and then LoginActivity are opened, and the held main activity is finished.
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
        // Request code 2 always goes to the teacher change and never to a plain reload. Any other
        // code with RESULT_OK refetches page 1.
        if (requestCode == 2) {
            val student = current
            val teacherId = data?.getStringExtra("id")
            // All three must hold: the picker was confirmed, a student is recorded in current, and
            // the teacher id is non-empty. Otherwise nothing is sent.
            if (resultCode == Activity.RESULT_OK && student != null && !teacherId.isNullOrEmpty())
                changeTeacher(student, teacherId)
        } else if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }

    private fun changeTeacher(student: Student, newTeacherId: String) {
        showDialog()
        // Sends the row id, the student id, the current teacherId, the chosen id and transferId.
        // The same call is made whether or not the row already has a teacher.
        HttpManager.changeOrCreateStudentTeacher(student.id, student.studentId, student.teacherId,
            newTeacherId, student.transferId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<CheckInEduDetail>(this) {
                override fun onSuccess(total: Int, list: ArrayList<CheckInEduDetail>) {
                    dismissDialog()
                }

                // The answer arrives as one object, and only here is the list refetched from page
                // 1 to show the new teacher.
                override fun onSuccess(msg: String?, data: CheckInEduDetail?) {
                    dismissDialog()
                    myToast("操作成功")
                    page = 1
                    getData()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }
}
