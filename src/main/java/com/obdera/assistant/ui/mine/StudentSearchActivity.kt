/*
 * Shows a paged list of students loaded through HttpManager.studentList, narrowed by a search
 * name, a major, a student status and an entry year. The major and status checkboxes share one
 * filter list, lv_filter, whose backing strings are swapped to major names or status labels when
 * either box is checked; checking one of them unchecks the other two boxes. Every filter change,
 * search or pull-to-refresh sets page back to 1 and calls getData, which replaces the list on page
 * 1 and appends on later pages. Majors are fetched once in initView, so the major filter list
 * stays empty until that request returns. Tapping a student opens StudentDetailActivity.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StudentAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import java.util.Calendar

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class StudentSearchActivity : TransparentStatusBarActivity() {


    private var name: String? = null
    private var majorId: String? = null// 专业Id
    private var identityId: String? = null// 岗位Id
    internal var startYear: Int? = null// 入学日期

    /**
     * Server-side status code, set from the tapped position in the status filter; null means no
     * status filter is sent.
     */
    private var status: Int? = null//学生状态

    internal val majors = arrayListOf<Major>()

    /**
     * Order matters: the filter click handler maps positions 0 to 5 of this list to status codes,
     * with the last entry clearing the filter.
     */
    private val stuStatus = arrayListOf("在培", "已结业", "终止", "离职（待结业）", "离职", "不限")

    /**
     * Single backing list for filterAdapter, refilled with either major names or stuStatus each
     * time one of the two filter boxes is checked.
     */
    private val strings = arrayListOf<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    override fun setContentView() = R.layout.activity_student_search
    private val titleName: String by lazy { intent.getStringExtra("title") }
    internal val datas = ArrayList<Student>()
    /**
     * Created on first access, which also reads type from the intent.
     */
    internal val adapter: StudentAdapter by lazy { StudentAdapter(datas, type) }
    /**
     * Falls back to 1, the same value as TYPE_TURN, when the intent has no type.
     */
    private val type: Int by lazy { intent.getIntExtra("type", 1) }
    internal var page = 1

    override fun initClick() {
        // Checking bolds the label, unchecks the other two boxes, shows the filter panel and
        // refills it with the current majors.
        findViewById<CheckBox>(R.id.cb_major).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.cb_major).typeface = Typeface.DEFAULT_BOLD
                findViewById<CheckBox>(R.id.cb_stu_status).isChecked = false
                findViewById<CheckBox>(R.id.cb_year).isChecked = false
                findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_filter).visible()
                strings.clear()
                strings.addAll(majors.map { it.name })
                // Appended last, so its position equals majors.size, which the click handler turns
                // into a null majorId.
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                findViewById<CheckBox>(R.id.cb_major).typeface = Typeface.DEFAULT

                // The panel stays visible while the year box is still checked.
                if (!findViewById<CheckBox>(R.id.cb_year).isChecked)
                    findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_filter).gone()
            }
        }

        findViewById<CheckBox>(R.id.cb_year).setOnClickListener {
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf(
                    "title" to "选择年份", "hasDuration" to false)
            dialog.setCallback(object : ChooseDateYearDialog.Callback {
                // A chosen year is shown on the year box and reloads the list from page 1.
                override fun onOk(s: String) {
                    val s1 = s.replace("年", "-")
                    startYear = s1.toInt()
                    findViewById<CheckBox>(R.id.cb_year).text = s1
                    page = 1
                    getData()
                }
            })
            dialog.show(this@StudentSearchActivity.supportFragmentManager, "time")
        }

        findViewById<CheckBox>(R.id.cb_stu_status).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.cb_stu_status).typeface = Typeface.DEFAULT_BOLD
                findViewById<CheckBox>(R.id.cb_major).isChecked = false
                findViewById<CheckBox>(R.id.cb_year).isChecked = false
                findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_filter).visible()
                strings.clear()
                strings.addAll(stuStatus)
                filterAdapter.notifyDataSetChanged()
            } else {
                findViewById<CheckBox>(R.id.cb_stu_status).typeface = Typeface.DEFAULT

                if (!findViewById<CheckBox>(R.id.cb_major).isChecked)
                    findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_filter).gone()
            }
        }

        filterAdapter.setOnItemClickListener { view, pos ->
            if (findViewById<CheckBox>(R.id.cb_stu_status).isChecked) {
                // Positions 0 to 2 keep their own value, position 3 gives 6 and position 4 gives
                // 5, so the codes do not follow list order; position 5 sends no status.
                status = when (pos) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 6
                    4 -> 5
                    5 -> null
                    else -> Calendar.getInstance().get(Calendar.YEAR) - pos
                }
                findViewById<CheckBox>(R.id.cb_stu_status).text = strings[pos]
                // Unchecking fires the checked-change listener above, which restores the normal
                // typeface and hides the panel when the major box is not checked.
                findViewById<CheckBox>(R.id.cb_stu_status).isChecked = false
            } else {
                majorId = if (pos == majors.size) null else majors[pos].id
                findViewById<CheckBox>(R.id.cb_major).isChecked = false
                findViewById<CheckBox>(R.id.cb_major).text = strings[pos]
            }

            page = 1
            getData()
        }

        adapter.setOnItemClickListener { view, pos ->
            startActivity<StudentDetailActivity>("studentId" to datas[pos].staffId, "turnShow" to (type == TYPE_TURN)
            )
        }
    }

    override fun initView() {
        title = titleName
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).run {
            setLayoutManager(LinearLayoutManager(this@StudentSearchActivity))
            // Both enables pull-to-refresh and load-more on the student list.
            setMode(SwipeRefreshRecyclerLayout.Mode.Both)
            setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
                override fun onRefresh() {
                    page = 1
                    getData()
                }

                override fun onLoadMore() {
                    // page is advanced before the request; on failure it is rolled back, so
                    // the next load-more asks for the same page again.
                    page++
                    getData()
                }
            })
            setAdapter(this@StudentSearchActivity.adapter)
        }
        // The first page is requested before the majors request starts.
        getData()

        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_filter).run {
            setLayoutManager(LinearLayoutManager(this@StudentSearchActivity))
            setMode(SwipeRefreshRecyclerLayout.Mode.None)
            setAdapter(filterAdapter)
        }
        getMajors()

        // Only the search action reloads; empty text becomes a null name, so no name filter is
        // sent. Returning false lets the default editor handling run as well.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { p0, p1, p2 ->
            when (p1) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    (findViewById<EditText>(R.id.et_search).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(this.currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    name = findViewById<EditText>(R.id.et_search).text.toString().let {
                        if (it.isNotEmpty()) it else null
                    }
                    page = 1
                    getData()
                }
            }
            false
        }
    }

    internal fun getData() {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setRefreshing(true)
        // The same name, majorId, identityId, page, startYear and status fields are sent on every
        // call, so each filter stays in force across pages until changed.
        HttpManager.studentList(name, majorId, identityId, page, startYear, status).defaultScheduler().subscribe(
                object : ResultDataSubscriber<Student>(this) {
                    override fun isShowToast() = true
                    override fun onSuccess(code: Int, data: ArrayList<Student>) {
                        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setRefreshing(false)
                        // On page 1 the old rows are cleared before the count checks below.
                        if (page == 1) datas.clear()
                        if (code == 0) findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setLoadMoreText("暂无数据")
                        // When code equals the rows already held, the new data is not appended and
                        // the footer reads no-more. For example, with page 1, datas cleared to 0
                        // and code 0, both footer texts are set and the second wins; with 20 rows
                        // held and code 25, the data is appended.
                        if (code == datas.size) findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setLoadMoreText("没有更多") else
                            datas.addAll(data)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // The single-object callback only closes the loading dialog.
                    override fun onSuccess(msg: String?, data: Student?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // Undoes the page++ from load-more so the failed page is requested again.
                        if (page > 1) page--
                        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setRefreshing(false)
                        dismissDialog()
                        // On this login-expired message the stored userId is removed, MainActivity
                        // and then LoginActivity are started, and the main activity kept by
                        // HuachuangApp is finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    private fun getMajors() {
        HttpManager.majors(1, 2000).defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<MajorList?>(this) {
                    override fun onSuccess(data: MajorList?) {
                        // Rows are appended without clearing, so calling this again would
                        // duplicate majors in the filter.
                        majors.addAll(data?.rows ?: arrayListOf())
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    companion object {
        /**
         * Values passed in the intent extra type; they reach StudentAdapter and decide turnShow
         * for the detail screen.
         */
        const val TYPE_STUDENT = 2
        const val TYPE_TURN = 1
    }
}
