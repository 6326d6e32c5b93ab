package com.obdera.assistant.ui.mine

import android.content.Context
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import com.obdera.assistant.dialog.ChooseDateMonthDialog
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StudentAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_turn_student_search.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * Lists students in one of two modes chosen by the "type" extra. TYPE_TURN is the rotation query
 * and TYPE_STUDENT is the rotation students list. Results can be filtered by name, major, month
 * and year. Every filter change restarts from page 1.
 */
class TurnStudentSearchActivity : TransparentStatusBarActivity() {

    companion object {
        const val TYPE_TURN = 1
        const val TYPE_STUDENT = 2
    }

    private var majorId: String? = null
    private var name: String? = null
    internal val majors = ArrayList<Major>()
    private val strings = ArrayList<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    private val inYear by lazy { intent.getIntExtra("year", 0) }
    internal var inMonth: String? = null
    private var identityId: String? = null
    internal var startYear: Int? = null
    override fun setContentView(): Int = R.layout.activity_turn_student_search
    internal val datas = ArrayList<Student>()
    /**
     * The adapter gets the same type extra, so the rows can differ between the two modes.
     */
    internal val adapter by lazy { StudentAdapter(datas, type) }
    private val type by lazy { intent.getIntExtra("type", TYPE_TURN) }

    override fun initView() {
        title = when (type) {
            TYPE_TURN -> "轮转查询"
            TYPE_STUDENT -> "轮转学员"
            else -> ""
        }
        // A year of 0 means none was passed in, so startYear stays null and the list is not
        // limited by year.
        if (inYear != 0) {
            cb_year.text = inYear.toString()
            startYear = inYear
        }
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh restarts from page 1, which clears the list when the result
                // arrives.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lv_list.setAdapter(adapter)
        getData()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.setAdapter(filterAdapter)
        getMajors()
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏软键盘
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // Empty input becomes null so no name condition is sent.
                name = if (et_search.text.toString().isNotEmpty()) et_search.text.toString() else null
                page = 1
                getData()
            }
            // Returning false leaves the editor action to the default handling after the search
            // starts.
            return@setOnEditorActionListener false
        }
    }

    private var page = 1
    internal fun getData() {
        // The spinner is shown before every request, and each result or error callback turns it
        // off again.
        lv_list.setRefreshing(true)
        if (type == TYPE_TURN) {
            // Rotation query: filtered by name, major, month, page and start year.
            HttpManager.turnStudentList(name, majorId, inMonth, page, startYear)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {
                        override fun onSuccess(count: Int, list: ArrayList<Student>) {
                            lv_list.setRefreshing(false)
                            if (page == 1) {
                                datas.clear()
                            }
                            if (count == 0) {
                                lv_list.setLoadMoreText("暂无数据")
                            } else if (datas.size == count) {
                                lv_list.setLoadMoreText("没有更多")
                            } else {
                                datas.addAll(list)
                            }
                            adapter.notifyDataSetChanged()
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: Student?) {
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            lv_list.setRefreshing(false)
                            if (page > 1) page--
                            dismissDialog()
                            // An expired session is recognised only by this exact server message.
                            // The stored userId is dropped, a fresh MainActivity is started with
                            // LoginActivity on top, and the old main instance held by the app is
                            // finished.
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })
        } else {
            // Student list: filtered by identityId instead of month, with no value for the last
            // argument.
            HttpManager.studentList(name, majorId, identityId, page, startYear, null)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {
                        override fun onSuccess(count: Int, list: ArrayList<Student>) {
                            lv_list.setRefreshing(false)
                            if (page == 1) {
                                datas.clear()
                            }
                            if (count == 0) {
                                lv_list.setLoadMoreText("暂无数据")
                            } else if (count == datas.size) {
                                lv_list.setLoadMoreText("没有更多")
                            } else {
                                datas.addAll(list)
                            }
                            adapter.notifyDataSetChanged()
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: Student?) {
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            lv_list.setRefreshing(false)
                            if (page > 1) page--
                            dismissDialog()
                            // Same session-expiry handling as the rotation query branch.
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })
        }
    }

    private fun getMajors() {
        // Page 1 with size 2000 fetches the majors in a single request for the filter list.
        HttpManager.majors(1, 2000)
                .defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this) {
                    override fun onSuccess(data: MajorList?) {
                        majors.addAll(data?.rows ?: arrayListOf())
                    }
                })
    }

    override fun initClick() {
        cb_major.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_major.typeface = Typeface.DEFAULT_BOLD
                // Only one filter box is checked at a time, so opening the major filter unchecks
                // the year box.
                cb_year.isChecked = false
                lv_filter.visible()
                strings.clear()
                // The options are rebuilt from majors each time the filter opens. If getMajors has
                // not returned yet, only "不限" is offered.
                strings.addAll(majors.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_major.typeface = Typeface.DEFAULT
                // The filter panel stays visible while the year box is still checked.
                if (!cb_year.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        cb_month.setOnClickListener {
            val dialog = ChooseDateMonthDialog()
            dialog.arguments = bundleOf("title" to "选择月份", "hasDuration" to false)
            dialog.setCallback(object : ChooseDateMonthDialog.Callback {
                override fun onOk(time: String) {
                    // Turns the dialog's year-month text into a dash form, e.g. "2023年05月" becomes
                    // "2023-05".
                    inMonth = time.replace("年", "-").replace("月", "")
                    cb_month.text = inMonth
                    page = 1
                    getData()
                }
            })
            dialog.show(supportFragmentManager, "time")
        }
        cb_year.setOnClickListener {
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf("title" to "选择年份", "hasDuration" to false)
            dialog.setCallback(object : ChooseDateYearDialog.Callback {
                override fun onOk(time: String) {
                    val year = time.replace("年", "-")
                    startYear = year.toInt()
                    cb_year.text = year
                    page = 1
                    getData()
                }
            })
            dialog.show(supportFragmentManager, "time")
        }
        filterAdapter.setOnItemClickListener { _, i ->
            majorId = if (i == majors.size) null else majors[i].id
            cb_major.isChecked = false
            cb_major.text = strings[i]
            page = 1
            getData()
        }
        adapter.setOnItemClickListener { _, i ->
            startActivity<StudentDetailActivity>("studentId" to datas[i].staffId, "turnShow" to (type == TYPE_TURN))
        }
    }
}
