/*
 * Shows a paged list of work records and lets the user filter it by date range, work type,
 * department, review state and name. Every filter change stores its value in a field, resets page
 * to 1 and calls getData, which sends all current filters to HttpManager.workList. getData clears
 * datas on page 1 and appends on later pages. The filter checkboxes act as a mutually exclusive
 * bar: time opens a date panel, type and state share one list whose strings are swapped on each
 * opening, and department is picked in a separate screen. Results from child screens come back
 * through onActivityResult and trigger a reload.
 */
package com.obdera.assistant.ui.work

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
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
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.WorkListAdapter

import kotlinx.android.synthetic.main.activity_work_list.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class WorkListActivity : TransparentStatusBarActivity() {

    /**
     * Backing list for filterAdapter, refilled from types or states each time cb_type or cb_state
     * is checked, so item positions refer to whichever set was loaded last.
     */
    private val strings = ArrayList<String>()
    /**
     * One-based index of roomId within rooms, set by getRooms.
     */
    var roomPosition = 0
    val rooms = ArrayList<Room>()
    /**
     * These labels are sent to the server as the type filter and are matched literally when
     * opening detail screens.
     */
    private val types = arrayListOf("日常工作量", "临床带教", "阅读文献", "书写病历", "医疗管理工作")
    private val states = arrayListOf("待审核", "申请通过", "已驳回", "不限")

    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    val datas = ArrayList<Work>()
    private val adapter by lazy { WorkListAdapter(datas) }

    private var startDate: String? = null
    private var endDate: String? = null

    var type = types[0]
    var roomId = ""
    /**
     * Null means no review-state filter; the other values are the server codes mapped in the
     * filter item click handler.
     */
    private var status: Int? = null
    private var name: String? = null

    var page = 1

    override fun setContentView() = R.layout.activity_work_list

    /**
     * Checking any filter box unchecks the others, and unchecking fires their listeners in turn.
     */
    override fun initClick() {
        cb_time.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_time.setTypeface(Typeface.DEFAULT_BOLD)
                cb_type.isChecked = false
                cb_room.isChecked = false
                cb_state.isChecked = false
                ll_time.visible()
            } else {
                cb_time.setTypeface(Typeface.DEFAULT)
                ll_time.gone()
            }
        }
        cb_type.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_type.setTypeface(Typeface.DEFAULT_BOLD)
                cb_time.isChecked = false
                cb_room.isChecked = false
                cb_state.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(types)
                filterAdapter.checked[0] = types.indexOf(type)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_type.setTypeface(Typeface.DEFAULT)
                // Hides the shared list only if no other list-based box is checked; when cb_state
                // gets checked it unchecks cb_type first, and cb_state is already checked at that
                // moment, so the list stays open.
                if (!cb_room.isChecked && !cb_state.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        // When checked, hides the shared list and opens the department selector with request
        // code 2, then unchecks itself so each tap opens it again.
        cb_room.setOnCheckedChangeListener { _, b ->
            if (b) {
                lv_filter.gone()
                startActivityForResult<CommonUrlSelectActivity>(
                    2,
                    "title" to "请选择科室",
                    "url" to "section/getListQueryByPage"
                )
                cb_room.isChecked = false
            }
        }
        cb_state.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_state.setTypeface(Typeface.DEFAULT_BOLD)
                cb_time.isChecked = false
                cb_type.isChecked = false
                cb_room.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                // Maps the current status back to its row in states, for example 2 gives row 1,
                // and null gives row 3.
                filterAdapter.checked[0] = when (status) {
                    11 -> 0
                    2 -> 1
                    1 -> 2
                    else -> 3
                }
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_state.setTypeface(Typeface.DEFAULT)
                if (!cb_type.isChecked && !cb_room.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        // Handles picks for whichever of type or state is checked; unchecking the box runs its
        // listener, which hides the list.
        filterAdapter.setOnItemClickListener { view, position ->
            if (cb_type.isChecked) {
                type = strings[position]!!
                cb_type.isChecked = false
                cb_type.text = type
            } else if (cb_state.isChecked) {
                cb_state.isChecked = false
                val text = strings[position]!!
                // Status codes sent to the server: 11 pending, 2 approved, 1 rejected, null for any
                status = when (text) {
                    "待审核" -> 11
                    "申请通过" -> 2
                    "已驳回" -> 1
                    else -> null
                }
                cb_state.text = text
            }
            lv_list.refreshing = true
            page = 1
            getData()
        }

        ll_time.setOnClickListener {
            cb_time.isChecked = false
        }
        tv_start_time.setOnClickListener {
            val dialog = ChooseDateRangeDialog()
            // hasDuration false is passed so the range dialog is used to pick a single start time.
            dialog.arguments = bundleOf("hasDuration" to false)
            dialog.setCallback(object : ChooseDateRangeDialog.Callback {
                override fun onOk(time: String) {
                    tv_start_time.text = time
                }
            })
            dialog.show(supportFragmentManager, "start")
        }
        tv_end_time.setOnClickListener {
            if (tv_start_time.text.toString() == "选择开始时间") {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            val dialog = ChooseDateDialog()
            // The end picker gets the chosen start time through its arguments.
            dialog.arguments = bundleOf("startTime" to tv_start_time.text.toString())
            dialog.setCallback(object : ChooseDateDialog.Callback {
                override fun onOk(time: String) {
                    tv_end_time.text = time
                }
            })
            dialog.show(supportFragmentManager, "end")
        }
        // The labels still showing their placeholder text mean no date was picked, so the query is
        // only sent once both dates are set.
        tv_action.setOnClickListener {
            val start = tv_start_time.text.toString()
            val end = tv_end_time.text.toString()
            if (start == "选择开始时间") {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            if (end == "选择结束时间") {
                myToast("请选择结束时间")
                return@setOnClickListener
            }
            cb_time.isChecked = false
            startDate = start
            endDate = end
            lv_list.refreshing = true
            page = 1
            getData()
        }
        // adapter.type records the type of the loaded list, so each row opens the detail screen
        // for that type even if the type filter changed after loading; request code 1 reloads the
        // list on return.
        adapter.setOnItemClickListener { view, position ->
            when (adapter.type) {
                "日常工作量" -> startActivityForResult<WorkDetailActivity>(1, "data" to datas[position])
                "临床带教" -> startActivityForResult<TeachDetailActivity>(1, "data" to datas[position])
                "书写病历" -> startActivityForResult<WritingDetailActivity>(1, "data" to datas[position])
                "阅读文献" -> startActivityForResult<ReadingDetailActivity>(1, "data" to datas[position])
                "医疗管理工作" -> startActivityForResult<ManageDetailActivity>(1, "data" to datas[position])
            }
        }
    }

    override fun initView() {
        // Students get an add button that opens ChooseWorkTypeActivity with request code 1, so a
        // new record also reloads the list.
        title = if (HuachuangApp.isStudent) {
            titleBar.addRightButton(imageId = R.mipmap.icon_add, onClickListener = View.OnClickListener {
                startActivityForResult<ChooseWorkTypeActivity>(1)
            })
            "工作量"
        } else {
            resources.getString(R.string.work_check)
        }
        lv_list.adapter = adapter
        // Both mode enables pull-to-refresh and load-more: refresh resets page to 1, load-more
        // increments it before fetching.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        getData()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter

        getRooms()

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                val imm = et_search!!.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val s = et_search.text.toString()
                name = if (s.isNotEmpty()) s else null
                page = 1
                lv_list.refreshing = true
                getData()
            }
            // Returning false lets the default editor action handling continue.
            false
        }
    }

    /**
     * Loads up to 2000 departments in one page.
     */
    private fun getRooms() {
        HttpManager.rooms(1, 2000).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<RoomList>(this) {
                override fun onSuccess(data: RoomList?) {
                    rooms.addAll(data?.rows ?: ArrayList())
                    if (roomId.isNotEmpty()) {
                        rooms.forEachIndexed { index, room ->
                            if (room.id == roomId) {
                                // Positions are stored one-based: a match at index 0 gives
                                // roomPosition 1.
                                roomPosition = index + 1
                            }
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * Sends all current filter fields together, so every filter applies on top of the others.
     */
    private fun getData() {
        HttpManager.workList(page, name, roomId, status, startDate, endDate, type).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Work>(this) {
                override fun isShowToast() = true

                override fun onSuccess(msg: String?, data: Work?) {
                    dismissDialog()
                }

                override fun onSuccess(total: Int, dataList: ArrayList<Work>) {
                    lv_list.refreshing = false
                    // Page 1 starts a fresh list. The size check below then compares the cleared
                    // list against total, so the first page is always added unless total is 0.
                    if (page == 1) {
                        datas.clear()
                    }
                    if (total == 0) {
                        lv_list.setLoadMoreText("暂无数据")
                    } else if (datas.size == total) {
                        lv_list.setLoadMoreText("没有更多")
                    } else {
                        datas.addAll(dataList)
                    }
                    adapter.type = type
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onError(status: Int, message: String) {
                    super.onError(status, message)
                    lv_list.refreshing = false
                    if (page > 1) page--
                    dismissDialog()
                    // When the session has expired, the saved userId is removed, MainActivity is
                    // started with LoginActivity on top of it, and the activity held in
                    // HuachuangApp.mainActivity is finished.
                    if (message == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, and results without data, leave the list and filters unchanged.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    page = 1
                    getData()
                }
                2 -> {
                    cb_room.text = data.getStringExtra("name")
                    // Department selection replaces both the label and the roomId filter and then
                    // reloads from page 1.
                    roomId = data.getStringExtra("id")!!
                    page = 1
                    getData()
                }
            }
        }
    }
}
