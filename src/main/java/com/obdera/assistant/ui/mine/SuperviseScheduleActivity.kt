/*
 * Shows a paged, pull-to-refresh list of supervision schedules that can be narrowed by type, by
 * status and by a name search. Two check boxes share one filter list, lv_filter, whose rows are
 * rebuilt from types or from states each time a box is checked. Picking a row sets type or status
 * and reloads. Every reload sets page before calling getData, because the subscriber reads page to
 * decide whether to clear or append. Tapping a row opens the detail screen for a result, and
 * RESULT_OK triggers a first-page reload.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.mine.adapter.SuperviseScheduleAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_turn_student_search.*
import org.jetbrains.anko.startActivityForResult

class SuperviseScheduleActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_turn_student_search
    /**
     * Filter values sent with each request, where null means no filter: type holds a CommonType
     * id, status is position - 1 in states, and name is the search text.
     */
    private var type: String? = null
    private var status: Int? = null
    private var name: String? = null
    /**
     * Filled by SuperviseScheduleGetTypesSubscriber; its order must match strings after the
     * leading "不限" row, since a click at position p reads types[p - 1].
     */
    val types = arrayListOf<CommonType>()
    /**
     * Index 0 clears the status filter, so "待确认" at position 2 sends status 1.
     */
    private val states = arrayListOf("全部", "未提交", "待确认", "重新安排", "已确认")
    private val strings: ArrayList<String> = arrayListOf()

    private val filterAdapter by lazy { CenterTextAdapter(strings) }

    val datas: ArrayList<SuperviseSchedule> = arrayListOf()
    val adapter = SuperviseScheduleAdapter(datas)

    override fun initView() {
        setTitle("督导安排")
        cb_major.text = "类型"
        cb_year.text = "状态"
        lv_list.setLayoutManager(LinearLayoutManager(this))
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Advanced before the request so the subscriber sees a page above 1 and appends
                // instead of clearing.
                page++
                getData()
            }

        })
        lv_list.setAdapter(adapter)
        lv_list.isRefreshing = true
        getData()

        lv_filter.setLayoutManager(LinearLayoutManager(this))
        lv_filter.setMode(cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.setAdapter(filterAdapter)
        getTypes()

        // Search by name: hide the keyboard and reload from the first page
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val manager = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val s = et_search.text.toString()
                // A blank query becomes null, so the name filter is dropped rather than sent as
                // empty text.
                name = if (s.isNotEmpty()) s else null
                lv_list.isRefreshing = true
                page = 1
                getData()
            }
            false
        }
    }

    override fun initClick() {

        cb_major.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_major.setTypeface(Typeface.DEFAULT_BOLD)
                // Unchecking the other box keeps the filters exclusive; its listener hides
                // lv_filter only when this box is unchecked, which it no longer is.
                cb_year.setChecked(false)
                lv_filter.visible()
                strings.clear()
                strings.add("不限")
                strings.addAll(types.map {
                    it.name
                })
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_major.setTypeface(Typeface.DEFAULT)
                if (!cb_year.isChecked)
                    lv_filter.gone()
            }
        }

        cb_year.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_year.setTypeface(Typeface.DEFAULT_BOLD)
                cb_major.setChecked(false)
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_year.setTypeface(Typeface.DEFAULT)
                if (!cb_major.isChecked)
                    lv_filter.gone()
            }
        }

        // Position 0 is the "all" entry and clears the filter
        filterAdapter.setOnItemClickListener { parent, position ->
            if (cb_year.isChecked) {
                status = if (position == 0) null else position - 1
                cb_year.text = strings.get(position)
                cb_year.setChecked(false)
            } else {
                // Here strings was built from types with "不限" first, so position 3 maps to
                // types[2].
                type = if (position == 0) null else types[position - 1].id
                cb_major.setChecked(false)
                cb_major.text = strings.get(position)
            }
            lv_list.isRefreshing = true
            page = 1
            getData()
        }


        adapter.setOnItemClickListener { parent, position ->
            startActivityForResult<SuperviseScheduleDetailActivity>(1, "data" to datas[position])
        }
    }

    private fun getTypes() {
        HttpManager.getTypes(1, 500, "SupervisionType")
                .defaultScheduler()
                .subscribe(SuperviseScheduleGetTypesSubscriber(this, true, this, this))
    }

    var page = 1
    private fun getData() {
        // The activity is passed as BaseActivity, as RequestHelper and as the owner whose datas,
        // adapter and lv_list the subscriber updates.
        HttpManager.superviseSchedule(page, status, type, name)
                .defaultScheduler()
                .subscribe(SuperviseScheduleGetDataSubscriber(this, true, this, this, this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result reloads from the first page, whatever its request code.
        if (resultCode == Activity.RESULT_OK) {
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }


}
