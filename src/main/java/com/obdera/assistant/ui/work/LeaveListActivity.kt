/*
 * Shows a paged list of leave records that the user can filter by room, year and approval state,
 * and opens a detail screen for a tapped record. initView wires the leave list and the filter
 * list, then starts the first leave request and the room request. initClick makes the three filter
 * checkboxes act as mutually exclusive tabs that share one filter list, refilled from rooms, years
 * or states. Picking a filter value stores it in roomId, startYear or status and reloads from page
 * 1 through getData, which sends those fields along with page.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.LeaveList
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.LeaveAdapter
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_leave_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LeaveListActivity : TransparentStatusBarActivity() {

    /**
     * Filters passed to leaveList; each stays null until the user picks a value and is never reset
     * to null here.
     */
    private var roomId: String? = null
    private var startYear: String? = null
    /**
     * Numeric code derived from the chosen state label in the filter click handler.
     */
    private var status: Int? = null
    /**
     * Backing list of the leave adapter; getData clears it on page 1 and appends rows for later
     * pages.
     */
    val datas = ArrayList<Leave>()
    private val year = Calendar.getInstance()[Calendar.YEAR]
    /**
     * Three selectable years, oldest first: two years before the current one, the previous one,
     * then the current one.
     */
    private val years = arrayListOf((year-2).toString(),(year-1).toString(),year.toString())
    /**
     * State labels in the order the filter list shows them; the filter click maps each label to a
     * status code.
     */
    private val states = arrayListOf("待审核", "同意", "不同意")
    /**
     * Filled by getRooms; room names are copied into the filter list in this same order, so a
     * tapped row index also indexes this list.
     */
    val rooms = ArrayList<Room>()
    /**
     * Shared contents of the filter list, replaced whenever one of the filter checkboxes becomes
     * checked.
     */
    private val strings = ArrayList<String>()
    private val filterAdapter: CenterTextAdapter by lazy { CenterTextAdapter(strings) }
    val adapter: LeaveAdapter by lazy { LeaveAdapter(datas) }
    /**
     * Page to request next: refresh resets it to 1, load-more increments it, and a failed request
     * steps it back.
     */
    var page = 1

    override fun setContentView() = R.layout.activity_leave_list


    override fun initView() {
        setTitle(getString(R.string.leave))
        titleBar.addRightButton(imgRes = R.mipmap.icon_add, onClickListener = View.OnClickListener {
            // Request code 1; a successful result comes back through onActivityResult and reloads
            // the list.
            startActivityForResult<CreateLeaveActivity>(1)
        })
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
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
        lv_list.setAdapter(adapter)
        // The leave request and the room request run independently, so the room filter list is
        // empty until getRooms succeeds.
        getData()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.setAdapter(filterAdapter)
        getRooms()
    }

    override fun initClick() {
        // Checking one box unchecks the other two, which fires their listeners; those hide the
        // filter list only when no box is checked, so it stays visible here.
        cb_room.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_room.typeface = Typeface.DEFAULT_BOLD
                cb_year.isChecked = false
                cb_state.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(rooms.map { it.name })
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_room.typeface = Typeface.DEFAULT
                if (!cb_year.isChecked && !cb_state.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        cb_year.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_year.typeface = Typeface.DEFAULT_BOLD
                cb_room.isChecked = false
                cb_state.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(years)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_year.typeface = Typeface.DEFAULT
                if (!cb_room.isChecked && !cb_state.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        cb_state.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_state.typeface = Typeface.DEFAULT_BOLD
                cb_room.isChecked = false
                cb_year.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_state.typeface = Typeface.DEFAULT
                if (!cb_room.isChecked && !cb_year.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        // The box that is still checked tells which list the tapped row came from; unchecking it
        // then hides the filter list through its own listener.
        filterAdapter.setOnItemClickListener { _, i ->
            if (cb_year.isChecked) {
                startYear = strings[i]
                cb_year.text = startYear
                cb_year.isChecked = false
            } else if (cb_state.isChecked) {
                cb_state.text = strings[i]
                cb_state.isChecked = false
                // Chosen by label: the first state label gives 11, the second gives 2, and any
                // other text gives 1.
                status = if (cb_state.text == "待审核") 11 else if (cb_state.text == "同意") 2 else 1
            } else {
                // The fallback branch treats the tap as a room pick and indexes rooms by the row,
                // relying on strings holding room names in rooms order.
                roomId = rooms[i].id
                cb_room.isChecked = false
                cb_room.text = strings[i]
            }
            // Shows the spinner and reloads from page 1, so the new filter replaces the list
            // instead of appending to it.
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
        adapter.setOnItemClickListener { _, i ->
            val leave = datas[i]
            // Records with a nonzero returnStatus first fetch processInstanceId and dates by leave
            // id before the detail screen opens; others open at once.
            if (leave.returnStatus != null && leave.returnStatus != 0) {
                HttpManager.getByLeaveId(leave.id)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // On this login-failure message the stored userId is removed,
                                // MainActivity and then LoginActivity are started, and the main
                                // activity held by the app is finished.
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }

                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                // Missing fields become empty strings rather than null.
                                leave.processInstanceId = data?.optString("processInstanceId") ?: ""
                                leave.leaveDate = data?.optString("startDate") ?: ""
                                leave.returnDate = data?.optString("endDate") ?: ""
                                startActivity<ReviewActivity>("type" to ReviewActivity.TYPE_LEAVE_DETAIL, "data" to leave)
                                dismissDialog()
                            }

                            override fun isShowToast() = true
                        })
            } else startActivity<ReviewActivity>("type" to ReviewActivity.TYPE_LEAVE_DETAIL, "data" to leave)
        }
    }

    private fun getData() {
        HttpManager.leaveList(page, status, roomId, startYear)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                    override fun onSuccess(data: Any?) {
                        // A null result only stops the spinner and leaves datas unchanged.
                        val result = data as LeaveList?
                        lv_list.isRefreshing = false
                        result?.run {
                            if (page == 1) {
                                datas.clear()
                            }
                            // Rows are appended only while fewer than total are loaded; for
                            // example, with total 25 and 25 already loaded, a further load-more
                            // adds nothing and shows the end text.
                            if (result.total == 0) {
                                lv_list.setLoadMoreText("暂无数据")
                            } else if (datas.size == result.total) {
                                lv_list.setLoadMoreText("没有更多")
                            } else {
                                datas.addAll(result.rows)
                            }
                            adapter.notifyDataSetChanged()
                        }


                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lv_list.isRefreshing = false
                        // Steps page back so the next load-more asks for the same page again; page
                        // 1 never drops below 1.
                        if (page > 1) page--
                    }
                })
    }

    private fun getRooms() {
        HttpManager.rooms(1, 2000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                    override fun onSuccess(data: Any?) {
                        // A null result adds no rooms; rooms is never cleared, since this runs
                        // only once from initView.
                        val result = data as RoomList?
                        rooms.addAll(result?.rows ?: ArrayList())
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code counts; an OK result, such as from the create screen opened with code
        // 1, reloads page 1 with the current filters.
        if (resultCode == RESULT_OK) {
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }
}
