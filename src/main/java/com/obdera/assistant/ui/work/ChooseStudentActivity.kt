/*
 * Lets the user pick students from a paged server list, filtered by major, by section (room) and
 * by a name search, and hands the picked students back to the caller. Students passed in under
 * "data" start out checked. The selection lives in the adapter's checked collection and is
 * returned under the same key on confirm. The "type" extra decides which endpoint getData queries.
 * Major and room lists load once at start and take turns filling one shared filter list, and any
 * filter or search change resets to page 1 and reloads.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.ChooseStudentAdapter
import kotlinx.android.synthetic.main.activity_common_two_search.*
import org.jetbrains.anko.startActivity
import java.io.Serializable

class ChooseStudentActivity : TransparentStatusBarActivity() {
    companion object {
        const val TYPE_TASK = 0
        const val TYPE_EXAM = 1
        const val TYPE_NOTIFY = 2
        const val TYPE_GROUP = 3
    }

    private var name: String? = null
    /**
     * Read lazily once, then emptied in initView after its items are copied into the adapter's
     * checked collection.
     */
    private val studentList: ArrayList<Student> by lazy { intent.getSerializableExtra("data") as ArrayList<Student> }
    internal val majors = ArrayList<Major>()
    /**
     * Shared by both filter check boxes: index p maps to majors[p] or sectionList[p], and one
     * extra trailing entry stands for no filter.
     */
    private val strings = ArrayList<String>()
    internal val sectionList = ArrayList<Room>()
    /**
     * An empty string means no filter; both ids are sent as is to HttpManager.students.
     */
    private var sectionId = ""
    private var majorId = ""
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    internal val datas = ArrayList<Student>()
    internal val adapter by lazy { ChooseStudentAdapter(datas, type) }
    /**
     * One-based page number: incremented on load-more, reset to 1 by filter or search changes, and
     * decremented again when a later page fails.
     */
    internal var page = 1
    private val type by lazy { intent.getIntExtra("type", 0) }
    override fun initClick() {
        // Tapping a row toggles that student's membership in the checked collection, then redraws
        // the whole list so check marks update.
        adapter.setOnItemClickListener { _, p ->
            if (adapter.checked.contains(datas[p]))
                adapter.checked.remove(datas[p])
            else
                adapter.checked.add(datas[p])
            adapter.notifyDataSetChanged()
        }
        // Opening this box refills the shared filter list with major names plus the trailing
        // no-filter entry, so indexes line up with majors.
        cb_param_1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings += majors.map { it.name }
                strings += "不限"
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                if (!cb_param_1.isChecked) lv_filter.gone()
            }
        }
        cb_param_2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_param_2.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings += sectionList.map { it.name }
                strings += "不限"
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_2.typeface = Typeface.DEFAULT
                if (!cb_param_2.isChecked) lv_filter.gone()
            }
        }
        // With 3 majors, strings has 4 entries: p = 3 is the last entry and clears majorId, while
        // p = 1 selects majors[1].id. Unchecking the box fires its listener, which hides the
        // filter list.
        filterAdapter.setOnItemClickListener { _, p ->
            // the last entry ("不限") clears the filter
            if (cb_param_1.isChecked) {
                cb_param_1.text = strings[p]
                majorId = if (p == strings.size - 1) "" else majors[p].id
                cb_param_1.isChecked = false
            } else if (cb_param_2.isChecked) {
                cb_param_2.text = strings[p]
                sectionId = if (p == strings.size - 1) "" else sectionList[p].id
                cb_param_2.isChecked = false
            }
            // Resetting to page 1 makes onSuccess clear the old rows before the filtered result
            // arrives.
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }

    override fun initView() {
        setTitle("选择学生")
        cb_param_1.text = "专业"
        cb_param_2.text = "科室"
        titleBar.addRightButton("确定", listener = object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (adapter.checked.isEmpty()) {
                    myToast("请选择学生")
                } else {
                    val intent = Intent()
                    // The result uses the same "data" key that the screen reads its preselection
                    // from.
                    intent.putExtra("data", adapter.checked as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        et_search.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val str = et_search.text.toString()
                // A blank search sends null, so no name filter is applied.
                name = if (str.isNotEmpty()) str else null
                page = 1
                getData()
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        lv_list.layoutManager = LinearLayoutManager(this)
        // Only pull-to-load-more is enabled, which is why onRefresh does nothing.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Bottom
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onLoadMore() {
                page++
                getData()
            }

            override fun onRefresh() {

            }
        })
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter
        // Preselected students are marked checked before the adapter is attached, so they show as
        // checked on the first draw.
        adapter.checked.addAll(studentList)
        studentList.clear()
        lv_list.adapter = adapter

        // The three requests run independently, so the filter lists may still be empty if a box is
        // opened before they return.
        getData()
        getRooms()
        getMajors()
    }

    private fun getData() {
        lv_list.isRefreshing = true
        // For TYPE_NOTIFY the endpoint also depends on the signed-in role; an unknown type yields
        // an empty path.
        val url = when (type) {
            TYPE_TASK -> "tutorschedule/getTutorStudentListByPage"
            TYPE_EXAM -> "staff/listByStaff"
            TYPE_NOTIFY -> if (HuachuangApp.role == "DeptManager") "student/getStandardStudentListByPage" else "transferschedule/getTransferStudentByTeacher"
            TYPE_GROUP -> "studentgroup/getNoGroupStudent"
            else -> ""
        }
        HttpManager.students(page, name, majorId, sectionId, url)
                .defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {
                    override fun onSuccess(total: Int, t: ArrayList<Student>) {
                        lv_list.isRefreshing = false
                        if (page == 1)
                            datas.clear()
                        // total is the server's full count. For example, with total 25 and 20 rows
                        // loaded, the next page is appended; once the loaded count equals total,
                        // the page is not added and the end text is shown instead.
                        if (total == 0) {
                            lv_list.setLoadMoreText("暂无可选学生")
                        } else if (total == datas.size) {
                            lv_list.setLoadMoreText("没有更多")
                        } else {
                            datas.addAll(t)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // This single-object callback is not used for list data and only closes the
                    // dialog.
                    override fun onSuccess(msg: String?, data: Student?) {
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // Rolling back the page means the next load-more retries the same page.
                        if (page > 1) page--
                        lv_list.isRefreshing = false
                        dismissDialog()
                        // On this session message the stored userId is removed, MainActivity is
                        // started and LoginActivity on top of it, and the previously stored main
                        // activity is finished.
                        when (msg) {
                            "未登录或登录失效" -> {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    }

                })
    }

    private fun getRooms() {
        // A null response adds nothing; rows are appended, so this relies on being called once,
        // from initView.
        HttpManager.rooms(1, 2000).defaultScheduler().subscribe(object : ResultCommonSubscriber<RoomList>(this) {
            override fun onSuccess(data: RoomList?) {
                val rows = data?.rows ?: ArrayList()
                sectionList.addAll(rows)
            }

            override fun onError(t: Throwable) {
                super.onError(t)

            }
        })
    }

    private fun getMajors() {
        HttpManager.majors(1, 2000).defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this) {
            override fun onSuccess(data: MajorList?) {
                val rows = data?.rows ?: ArrayList()
                majors.addAll(rows)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }

    override fun setContentView() = R.layout.activity_common_two_search
}
