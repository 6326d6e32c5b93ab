/*
 * Shows a paged, searchable list of network courses that can be narrowed by keyword, major and
 * grade year. initView sets up both lists, loads the first page and fetches the major and year
 * options. Two checkboxes share one filter list whose entries are swapped between majors and
 * years. Picking an entry sets majorId or yearId and reloads from page 1. Query state (name,
 * majorId, yearId, page) lives in fields that getData reads, and tapping a course opens its detail
 * screen.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.CourseList
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.CourseSearchAdapter
import com.obdera.assistant.ui.study.NetCourseDetailActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import kotlinx.android.synthetic.main.activity_turn_student_search.*

import org.jetbrains.anko.startActivity

class CourseSearchActivity : TransparentStatusBarActivity() {


    private var name: String?=null
    private var majorId: String?=null
    private var yearId: String?=null
    /**
     * Filled once by getMajors and getYears; their order maps a filter row's index back to an id.
     */
    internal val majors = ArrayList<Major>()
    internal val years = ArrayList<CommonType>()

    /**
     * Backing list for filterAdapter, rebuilt whenever a checkbox becomes checked, with one extra
     * entry appended after the options so its index equals majors.size or years.size.
     */
    private val strings = ArrayList<String>()
    private val filterAdapter: CenterTextAdapter by lazy {
        CenterTextAdapter(strings)
    }

    override fun initClick() {
        cb_major.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_major.typeface = Typeface.DEFAULT_BOLD
                // Checking one box unchecks the other, so at most one menu is open; the other
                // box's unchecked branch sees this box checked and leaves lv_filter visible.
                cb_year.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(majors.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_major.typeface = Typeface.DEFAULT
                // The list is hidden only when neither box is checked, so switching straight from
                // one menu to the other does not hide it.
                if (!cb_year.isChecked)
                    lv_filter.gone()
            }
        }
        cb_year.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_year.typeface = Typeface.DEFAULT_BOLD
                cb_major.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(years.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_year.typeface = Typeface.DEFAULT
                if (!cb_major.isChecked)
                    lv_filter.gone()
            }
        }
        // The last entry ("不限") clears the corresponding filter
        filterAdapter.setOnItemClickListener { view, i ->
            if (cb_year.isChecked) {
                // cb_year.isChecked tells which menu is open. Example: with 3 years, rows 0–2 pick
                // years[i].id and row 3, the appended entry, gives null.
                yearId = if (i != years.size) years[i].id else null
                cb_year.text = strings[i]
                // Unchecking closes the menu through the listener above, which hides lv_filter
                // because the other box is also unchecked.
                cb_year.isChecked = false
            } else {
                majorId = if (i != majors.size) majors[i].id else null
                cb_major.isChecked = false
                cb_major.text = strings[i]
            }
            // Page 1 makes getData clear the old results instead of appending to them.
            page = 1
            getData()
        }

        // The tapped NetCourse is passed as "data", with "isBottomHide" set to true.
        adapter.setOnItemClickListener { view, i ->
            startActivity<NetCourseDetailActivity>("data" to datas[i],"isBottomHide" to true)
        }

    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        lv_list.layoutManager = LinearLayoutManager(this)
        // Both enables pull-to-refresh (page 1) and load-more (next page).
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // page is advanced before the request is made and is rolled back if the
                // request fails.
                page += 1
                getData()
            }
        })
        lv_list.setAdapter(adapter)
        // The first load runs with no keyword, major or year set, before the option lists arrive.
        getData()


        cb_year.text = "学年"
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.setAdapter(filterAdapter)
        getMajors()
        getYears()

        et_search.setOnEditorActionListener { v, actionId, event ->
            if(actionId==EditorInfo.IME_ACTION_SEARCH){
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        currentFocus!!.windowToken, 2)
                val search = et_search.text.toString()
                // An empty box clears the keyword filter, and the search restarts at page 1.
                name= if (search.isNotEmpty()) search else null
                page=1
                getData()
            }
            // Returning false leaves the event unconsumed, so default editor-action handling still
            // runs.
            false
        }

    }

    /**
     * 1-based page number sent to getCourseList; shared by the refresh, load-more, filter and
     * search handlers.
     */
    private var page=1
    internal val datas = ArrayList<NetCourse>()
    internal val adapter: CourseSearchAdapter by lazy {
        CourseSearchAdapter(datas)
    }
    private fun getData(){
        HttpManager.getCourseList(page, if(name.isNullOrEmpty()) null else name,
                majorId = majorId, gradeId = yearId)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<CourseList>(this) {
                    override fun onSuccess(data: CourseList?) {
                        // The refresh indicator is stopped before the null check, so it also stops
                        // when data is null.
                        lv_list.isRefreshing = false
                        if (data == null) return
                        if (page == 1)
                            datas.clear()
                        // Cases: total 0 shows the empty text; if datas already holds total items,
                        // the end text is shown and rows are not added; otherwise rows are
                        // appended. Example: total 25 with 20 loaded appends the next rows.
                        if (data.total == 0) {
                            lv_list.setLoadMoreText("暂无数据")
                        } else if (datas.size == data.total) {
                            lv_list.setLoadMoreText("没有更多")
                        } else {
                            datas.addAll(data.rows)
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lv_list.isRefreshing = false
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page; page 1 is never lowered.
                        if (page > 1) page -= 1
                    }

                })
    }

    private fun getMajors() {
        // Requests page 1 with size 2000 in one call; results are appended without clearing, so
        // this runs once per screen.
        HttpManager.majors(1, 2000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<MajorList>(this) {
                    override fun onSuccess(data: MajorList?) {
                        // Null data adds nothing, and the major menu then holds only the appended
                        // entry.
                        majors.addAll(data?.rows ?: arrayListOf())
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }

                })
    }

    private fun getYears() {
        HttpManager.getTypes(1, 2000, "TeachCourseGrade")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<CommonType>>(this){
                    override fun onSuccess(msg: String?, data: ArrayList<CommonType>?) {
                        data?.let {
                            years.addAll(it)
                        }
                        // Every callback of this subscriber dismisses the dialog.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // This overload ignores its list-of-lists data and only dismisses the dialog.
                    override fun onSuccess(code: Int, data: ArrayList<ArrayList<CommonType>>) {
                        dismissDialog()
                    }


                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // On that exact message, the stored "userId" is removed and MainActivity
                        // then LoginActivity are started, leaving login on top. The main activity
                        // held by HuachuangApp is finished if set.
                        if ("未登录或登录失效" == msg) {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    override fun setContentView(): Int {
        return R.layout.activity_turn_student_search
    }

}
