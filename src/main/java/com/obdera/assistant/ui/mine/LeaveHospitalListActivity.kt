package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.HuachuangApp.Companion.isStudent
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.network.entity.StudentIdentity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.LeaveHospitalListAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_common_four_search.*
import kotlinx.android.synthetic.main.activity_transfer_education.cb_state
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Title: LeaveHospitalListActivity
 * <p>
 * Description:离院申请列表
 * </p>
 */
class LeaveHospitalListActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        // The student layout has only the cb_state filter. The staff layout supplies cb_param_1 to
        // cb_param_4, so every view access below is split on the same isStudent check.
        return if (isStudent) R.layout.activity_transfer_education else R.layout.activity_common_four_search
    }

    private val strings = arrayListOf<String>()

    var years: Int? = null
    private var name: String? = null
    private var typeId: String? = null
    private var startYear: Int? = null
    private var majorId: String? = null

    val identityList = arrayListOf<StudentIdentity>()
    private val statusArr = arrayListOf("未提交", "已驳回", "已审核", "待审核", "全部")
    private val filterAdapter: CenterTextAdapter by lazy { CenterTextAdapter(strings) }
    private val titleName by lazy {
        intent.getStringExtra("title")
    }
    /**
     * The student and staff lists differ in wording. The label-to-code mapping in the item click
     * handlers depends on these exact strings.
     */
    private val states =
        if (isStudent) arrayListOf("未提交","已驳回","已同意","待审核") else arrayListOf("待审核", "同意", "已驳回")

    override fun initClick() {
        if (!isStudent) {
        cb_param_1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(identityList.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                if (!cb_param_1.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        // Checking or unchecking this box both open the year dialog, because the listener ignores
        // the checked flag. Choosing a year refetches using the filters currently set.
        cb_param_2.setOnCheckedChangeListener { _, _ ->
            val dialog = ChooseDateYearDialog()
            lv_filter.gone()
            dialog.arguments=bundleOf("title" to "选择年份","hasDuration" to false)
            dialog.callback=object : ChooseDateYearDialog.Callback{
                override fun onOk(time: String) {
                    val date = time.replace("年","-")
                    // The dialog's "年" suffix is replaced with "-" before toInt. The result parses
                    // only if the returned text contains no other characters, otherwise toInt
                    // throws.
                    years = date.toInt()
                    cb_param_2.text=date
                    getData()
                }

            }
            dialog.show(supportFragmentManager,"time")
        }
        cb_param_3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_3.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(leaveTraceTypes.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_3.typeface = Typeface.DEFAULT
                if (!cb_param_3.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        cb_param_4.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_4.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_4.typeface = Typeface.DEFAULT
                if (!cb_param_4.isChecked) {
                    lv_filter.gone()
                }
            }
        }
        // the last entry of the filter list is the "不限" (no limit) option
        filterAdapter.setOnItemClickListener { _, position ->
            if (cb_param_1.isChecked) {
                cb_param_1.text = strings[position]
                // The last row is always the appended "不限" entry, so position size-1 clears the
                // identity filter to an empty string. Any other position indexes identityList
                // directly, which relies on strings having been built from identityList in the
                // same order just before the row was tapped.
                sourceId = if (position == strings.size - 1) {
                    ""
                } else {
                    identityList[position].id
                }
                cb_param_1.isChecked = false
            } else if (cb_param_2.isChecked && !cb_param_3.isChecked && !cb_param_4.isChecked) {
                lv_filter.gone()
            } else {
                if (cb_param_3.isChecked) {
                    cb_param_3.text = strings[position]
                    // Unlike sourceId, this reset uses null. The "不限" row is the last position,
                    // and every other position indexes leaveTraceTypes in the order strings was
                    // filled.
                    typeId =
                        if (position == strings.size - 1) {
                            null
                        } else {
                            leaveTraceTypes[position].id
                        }
                    cb_param_3.isChecked = false
                } else {
                    cb_param_4.text = strings[position]
                    status =
                        if (position == strings.size - 1) {
                            null
                        } else {
                            // Status is chosen by matching the label text, not the list position.
                            // "待审核" maps to 11 and "同意" to 2, and any other label, in practice
                            // "已驳回", falls to 1. Renaming an entry in states without updating this
                            // branch would send the wrong code.
                            if (cb_param_4.text == "待审核") 11 else if (cb_param_4.text == "同意") 2 else 1
                        }
                    cb_param_4.isChecked = false
                }
            }
            page=1
            getData()
        }
        }else{
            cb_state.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    cb_state.typeface = Typeface.DEFAULT_BOLD
                    lv_filter.visible()
                    strings.clear()
                    strings.addAll(states)
                    filterAdapter.notifyDataSetChanged()
                } else {
                    cb_state.typeface = Typeface.DEFAULT
                    lv_filter.gone()
                }
            }
            // The student branch resets to page 1 and refetches after each tap, as the staff branch
            // above also does.
            filterAdapter.setOnItemClickListener { _, position ->
                if (cb_state.isChecked) {
                    cb_state.text = strings[position]
                    cb_state.isChecked = false
                    // The student list adds no "不限" row, so every tap maps to a concrete status.
                    // Any label outside the three known ones becomes 0. "未提交" is the only such
                    // entry in states.
                    status = when (cb_state.text) {
                        "待审核" ->11
                        "已同意" -> 2
                        "已驳回" -> 1
                        else ->  0
                    }
                }
                lv_list.setRefreshing(true)
                page=1
                getData()
            }
        }
        lv_list.setRefreshing(true)
        page=1
        getData()
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<LeaveHospitalDetailActivity>(1,"data" to datas[position])
        }
    }

    override fun initView() {
        setTitle(titleName)
        if (!isStudent) {
            cb_param_1.text = "身份"
            cb_param_2.text = "年份"
            cb_param_3.text = "原因"
            cb_param_4.text = "待审批"
        }else{
            cb_state.text="待审批"
        }
        if (isStudent) {
            getTitleBar().addRightButton("申请") {
                startActivityForResult<LeaveHospitalAddActivity>(1)
            }
        }
        lv_list.setLayoutManager(LinearLayoutManager(this))
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            // Load-more increments page before fetching, and onSuccess appends rather than clears
            // whenever page is above 1.
            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lv_list.setAdapter(adapter)
        lv_filter.setLayoutManager(LinearLayoutManager(this))
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.setAdapter(filterAdapter)
        // initView and initClick each call getData, so the first page may be requested more than
        // once on open.
        getData()
        studentIdentityList()
        getLeaveReason()
    }

    val datas = arrayListOf<StopStudy>()
    val adapter: LeaveHospitalListAdapter by lazy { LeaveHospitalListAdapter(datas) }
    /**
     * The list starts filtered to status 11, the code sent for "待审核", which matches the initial
     * "待审批" label.
     */
    private var status: Int? = 11
    /**
     * An empty string here, and never null, marks "no identity filter". The "不限" row resets it to
     * the same value.
     */
    private var sourceId: String? = ""
    var page = 1
    fun getData() {
        lv_list.setRefreshing(true)
        HttpManager.leaveHospital(typeId, years, name, sourceId, status, page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StopStudy>(this) {
                    override fun onSuccess(code: Int, data: ArrayList<StopStudy>) {
                        lv_list.setRefreshing(false)
                        // On page 1 the list is cleared before any new rows are added, so a
                        // refresh replaces the list instead of appending to it.
                        if (page == 1) datas.clear()
                        // Here code is compared against datas.size after datas may already have
                        // been cleared for page 1. Rows are appended only when code is non-zero
                        // and differs from the current count. When code is 0 the list shows "暂无记录"
                        // and nothing is added.
                        if (code == 0) lv_list.setLoadMoreText("暂无记录")
                        else if (code == datas.size) lv_list.setLoadMoreText("没有更多") else datas.addAll(data)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast()=true

                    override fun onSuccess(msg: String?, t: StopStudy?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                        if (page > 1) page--
                        dismissDialog()
                        // A session-expired message clears the stored userId and opens
                        // MainActivity then LoginActivity, so the login screen ends up on top. The
                        // previous main activity, if one is held, is then finished. The same
                        // handling is repeated in each request below.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
    private fun studentIdentityList() {
        HttpManager.studentIdentityList()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StudentIdentity>(this) {
                    override fun onSuccess(code: Int, data: ArrayList<StudentIdentity>) {
                        identityList.addAll(data)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast()=true

                    override fun onSuccess(msg: String?, t: StudentIdentity?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
    private fun getLeaveReason() {
        // This requests page 1 with a size of 1000, so all leave reason types are fetched in one
        // call for the cause filter.
        HttpManager.getTypes(1,1000,"LeaveTraceType")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<CommonType>>(this) {
                    override fun onSuccess(code: Int, data: ArrayList<ArrayList<CommonType>>) {
                        dismissDialog()
                    }

                    override fun isShowToast()=true

                    // The reason types arrive through the single-object callback as one list. The
                    // list-based onSuccess above only dismisses the dialog.
                    override fun onSuccess(msg: String?, t: ArrayList<CommonType>?) {
                        if (t!=null){
                            leaveTraceTypes.clear()
                            leaveTraceTypes.addAll(t)
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
    val leaveTraceTypes = arrayListOf<CommonType>()
    /**
     * The detail and add screens are both started with request code 1. Any RESULT_OK from them
     * reloads from page 1, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode==Activity.RESULT_OK){
            page = 1
            getData()
        }
    }
}
