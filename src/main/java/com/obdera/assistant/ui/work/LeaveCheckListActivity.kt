package com.obdera.assistant.ui.work

import android.content.Intent
import android.graphics.Typeface
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.LeaveType
import com.obdera.assistant.network.entity.LeaveTypeList
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.StudentIdentity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.LeaveCheckAdapter
import kotlinx.android.synthetic.main.activity_common_four_search.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LeaveCheckListActivity : TransparentStatusBarActivity() {

    private val states = arrayListOf("待审核", "同意", "已驳回")


    internal val majors = ArrayList<Major>()

    internal val datas = ArrayList<Leave>()
    internal val leaveTypes = ArrayList<LeaveType>()
    internal val identityList = ArrayList<StudentIdentity>()
    private var sourceId: String = ""
    private var majorId: String = ""
    private var typeId: String? = ""
    internal val strings = ArrayList<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    internal val adapter by lazy { LeaveCheckAdapter(datas) }
    internal var page = 1
    private var status: Int? = 11
    override fun setContentView() = R.layout.activity_common_four_search

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            val leave = datas[position]
            // A leave with a nonzero returnStatus is refreshed from the server before review, so
            // the review screen gets the return record's dates, id and status instead of the list
            // row's.
            if (leave.returnStatus != null && leave.returnStatus != 0) {
                HttpManager.getByLeaveId(leave.id)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                            override fun onSuccess(code: Int, data: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun onSuccess(msg: String, data: JsonObject?) {

                                // Missing fields become empty strings, or 0 for status, so the
                                // leave never carries null into ReviewActivity.
                                val review = leave.copy()
                                review.processInstanceId = data?.optString("processInstanceId") ?: ""
                                review.leaveDate = data?.optString("startDate") ?: ""
                                // The copy's id is overwritten with the one from this response for
                                // the review screen; the list entry keeps its own id and status.
                                review.id = data?.optString("id") ?: ""
                                review.returnDate = data?.optString("endDate") ?: ""
                                review.status = data?.optInt("status") ?: 0

                                startActivityForResult<ReviewActivity>(1, "type" to ReviewActivity.TYPE_LEAVE_CHECK, "data" to review)
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // A session-expired message clears the stored userId, opens
                                // MainActivity then LoginActivity on top, and finishes the
                                // previously held main activity.
                                if(msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }

                            }

                        })

            } else {
                startActivityForResult<ReviewActivity>(1, "type" to ReviewActivity.TYPE_LEAVE_CHECK, "data" to leave)
            }
        }

        cb_param_1.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(majors.map { it.name })
                // "不限" is always appended last; the click handler relies on it being the final
                // entry.
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                // Checking isChecked again keeps the filter list hidden only when this box really
                // ended up unchecked.
                if (!cb_param_1.isChecked) lv_filter.gone()
            }
        }
        cb_param_2.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_param_2.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(identityList.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_2.typeface = Typeface.DEFAULT
                if (!cb_param_2.isChecked) lv_filter.gone()
            }
        }
        cb_param_3.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_param_3.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(leaveTypes.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_3.typeface = Typeface.DEFAULT
                if (!cb_param_3.isChecked) lv_filter.gone()
            }
        }

        cb_param_4.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_param_4.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                // The status filter gets no "不限" entry, so every row here is one of the three
                // states.
                strings.addAll(states)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_4.typeface = Typeface.DEFAULT
                if (!cb_param_4.isChecked) lv_filter.gone()
            }
        }
        // The last entry of the first three filters is "不限" (no restriction)
        filterAdapter.setOnItemClickListener { _, position ->
            if (cb_param_1.isChecked) {
                cb_param_1.text = strings[position]
                // Every choice except the trailing "不限" maps by position onto majors, so the row
                // order here must match the order in which strings was filled from majors.
                if (position == strings.size - 1) majorId = "" else majorId = majors[position].id
                cb_param_1.isChecked = false
            } else if (cb_param_2.isChecked) {
                cb_param_2.text = strings[position]
                // Same positional mapping as the first filter, onto identityList; "不限" clears
                // sourceId to an empty string.
                if (position == strings.size - 1) sourceId = "" else sourceId = identityList[position].id
                cb_param_2.isChecked = false
            } else if (cb_param_3.isChecked) {
                cb_param_3.text = strings[position]
                // Unlike the other filters, "不限" sets typeId to null rather than an empty string.
                if (position == strings.size - 1) typeId = null else typeId = leaveTypes[position].id
                cb_param_3.isChecked = false
            } else {
                cb_param_4.text = strings[position]
                // The "不限" test compares position with strings.size, which an index never equals,
                // so that branch never matches; this list has no "不限" entry, and a label outside
                // the three known states falls through to null.
                status = if (position == strings.size) null else if (cb_param_4.text == "待审核") 11 else if (cb_param_4.text == "同意") 2 else if (cb_param_4.text == "已驳回") 1 else null
                cb_param_4.isChecked = false
            }
            // Any filter change restarts paging from the first page with a refresh indicator
            // shown.
            lv_list.isRefreshing = true
            page = 1
            getData()
        }
    }

    override fun initView() {
        setTitle("请销假审批")
        cb_param_1.text = "专业"
        cb_param_2.text = "身份"
        cb_param_3.text = "类型"
        cb_param_4.text = "待审核"
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.onRefreshListener = object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page += 1
                getData()
            }
        }
        lv_list.adapter = adapter
        lv_list.isRefreshing = true
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter
        // The list loads before the filter sources arrive, using the initial filters: empty major
        // and identity, empty type and status 11.
        getData()

        getMajors()
        studentIdentityList()
        getLeaveType()
    }

    private fun getData() {
        // The page size of 1000 makes one page usually hold the whole list.
        HttpManager.leaveCheckList(majorId, sourceId, typeId, status, page, 1000)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Leave>(this) {
                    override fun onSuccess(code: Int, data: ArrayList<Leave>) {
                        lv_list.isRefreshing = false
                        // Only a first-page load replaces the rows; later pages are appended to
                        // what is already held.
                        if (page == 1) datas.clear()
                        // A code of 0 means no rows at all; the list stays empty after a
                        // first-page clear and shows the empty text.
                        if (code == 0) lv_list.setLoadMoreText("暂无数据")
                        else if (code == datas.size) lv_list.setLoadMoreText("没有更多")
                        else datas.addAll(data)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String, data: Leave?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.isRefreshing = false
                        if (page > 1) page -= 1
                        dismissDialog()
                        if(msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })

    }

    /**
     * 专业
     */
    private fun getMajors() {
        HttpManager.majors(1, 2000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<MajorList>(this) {
                    override fun onSuccess(data: MajorList?) {
                        // Majors are only appended, never cleared; this runs once from initView.
                        majors.addAll(data?.rows ?: arrayListOf())
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }


    /**
     * 请假类型列表
     */
    private fun getLeaveType() {
        HttpManager.leavetype(1, 1000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<LeaveTypeList>(this) {
                    override fun onSuccess(data: LeaveTypeList?) {
                        dismissDialog()
                        data?.let {
                            // This clears datas and strings, so if it arrives after getData the
                            // loaded leave rows are wiped from the screen.
                            leaveTypes.clear()
                            strings.clear()
                            leaveTypes.addAll(data.rows)
                            strings.addAll(data.rows.map { it.name })
                            adapter.notifyDataSetChanged()
                            // datas was just cleared, so this text is always set when a response
                            // with data arrives.
                            if (datas.isEmpty()) lv_list.setLoadMoreText("没有可选类型")
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    /**
     * 身份列表
     */
    private fun studentIdentityList() {
        HttpManager.studentIdentityList()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StudentIdentity>(this) {
                    override fun onSuccess(code: Int, data: ArrayList<StudentIdentity>) {
                        // Identities are only appended; they are read later when the second filter
                        // opens.
                        identityList.addAll(data)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String, data: StudentIdentity?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.isRefreshing = false
                        dismissDialog()
                        if(msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Any successful return from ReviewActivity reloads from the first page with the
            // current filters.
            page = 1
            getData()
        }
    }
}
