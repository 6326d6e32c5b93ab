/*
 * Shows one attendance record for approval, from the AttendanceData passed under the intent extra
 * "data". initView fills the header, the info rows and an optional photo, then loads the approval
 * progress and the "AttendStatus" type list. When the record's status is 11, the reason and button
 * areas are shown, and the state and date can be changed through dialogs. Agree and refuse each
 * ask for confirmation and then call review, which sends the remark, the ids, and any chosen
 * status and date. On success the screen closes with RESULT_OK. Each request treats the exact
 * "未登录或登录失效" error as a logout and opens the login screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateTimeDialog
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttendanceData
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.ReviewContent
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_attendance_detail.*
import kotlinx.android.synthetic.main.item_review_progress.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * 考勤记录审批详情
 */
class AttendanceRecordDetailActivity : TransparentStatusBarActivity() {
    /**
     * The non-null cast fails when the screen is opened without a serializable "data" extra. Every
     * method here reads this record.
     */
    val data by lazy { intent.getSerializableExtra("data") as AttendanceData }
    /**
     * Holds the record's processInstanceId. When it is null or empty, the progress section is
     * hidden and getData is skipped. review sends "" in its place.
     */
    private var id: String? = null
    /**
     * Filled from the record's own id, not from a project field.
     */
    private var projectId = ""
    private var taskId = ""
    private var url = ""
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Title and value pairs, built in initView and inflated as rows in ll_content.
     */
    private val content = arrayListOf<ReviewContent>()

    /**
     * Filled by getAttendanceStatusData and handed to SelectDialog. It stays empty until that
     * request succeeds.
     */
    private var statusList = arrayListOf<CommonType>()

    /**
     * Position in statusList of the record's current attendStatus, 0 if none matches. After a pick
     * it is replaced by the dialog's index.
     */
    var selectIndex = 0
    /**
     * attendanceStatus and attendanceDate stay empty unless the user picks a new state or date.
     * review sends them as they are.
     */
    private var attendanceStatus = ""
    private var attendanceDate = ""

    override fun initView() {
        data.run {
            // These names are qualified because AttendanceData has members with the same names;
            // inside run, a bare id or taskId would mean the record's own field.
            this@AttendanceRecordDetailActivity.id = processInstanceId
            this@AttendanceRecordDetailActivity.projectId = this.id
            this@AttendanceRecordDetailActivity.taskId = this@run.taskId
            this@AttendanceRecordDetailActivity.url = "attendancerecord/approvalProcess"
            tv_state.text = attendStatusName
            // Only the label shows the record's date. The activity's attendanceDate field is set
            // only from the date dialog.
            tv_date.text = attendanceDate
            this@AttendanceRecordDetailActivity.content.addAll(
                arrayListOf(
                    ReviewContent("姓名", studentName),
                    ReviewContent("工牌号", serialNo),
                    ReviewContent("打卡地点", address),
                    ReviewContent("申请时间", created)
                )
            )

            // Status 11 is the only case where the reason input and the agree/refuse bar are
            // shown; initClick uses the same check to enable editing.
            cl_reason.visibility = if (status == 11) View.VISIBLE else View.GONE
            ll_bottom.visibility = if (status == 11) View.VISIBLE else View.GONE

            if (!picPath.isNullOrEmpty()) {
                cl_res.visible()
                // Paths that already start with "http" are used as they are. Any other path, such
                // as "/img/a.jpg", gets HuachuangApp.path in front of it. The !! is needed because
                // a property of another class can't be smart-cast.
                val picUrl = if (picPath!!.startsWith("http")) {
                    picPath
                } else {
                    HuachuangApp.path + picPath
                }

                iv_res.setImageURI(picUrl)
                iv_res.setOnClickListener {
                    startActivity<PreViewActivity>("type" to PreViewActivity.TYPE_IMG, "url" to picUrl)
                }
            }
        }

        // Each row goes in at childCount - 2, just before the last two children. Children [A,B]
        // become [r1,A,B] and then [r1,r2,A,B], so rows keep their list order. ll_content must
        // already hold at least two children.
        content.forEach {
            val view = layoutInflater.inflate(R.layout.item_review_content, null)
            view.findViewById<TextView>(R.id.tv_title).run {
                text = it.title
            }
            view.findViewById<TextView>(R.id.tv_content).text = it.content
            ll_content.addView(view, ll_content.childCount - 2)
        }

        if (id.isNullOrEmpty()) {
            cl_progress.gone()
        } else {
            getData()
        }

        // Runs for every record, even one that can't be edited, so statusList and selectIndex are
        // ready before the state dialog opens.
        getAttendanceStatusData()
    }

    /**
     * Asks for the approval steps of this process instance and this record. Each step is added to
     * ll_progress in order.
     */
    private fun getData() {
        id?.let {
            HttpManager.progress(it, projectId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Progress>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // The single-object form of success only closes the loading dialog; the steps
                    // arrive through the list form.
                    override fun onSuccess(msg: String?, result: Progress?) {
                        dismissDialog()
                    }

                    override fun onSuccess(count: Int, list: ArrayList<Progress>) {
                        list.forEachIndexed { index, any ->
                            val view = layoutInflater.inflate(R.layout.item_review_progress, null)
                            view.iv_head_1.setImageURI(HuachuangApp.path + any.avatar)
                            view.tv_name_1.text = any.name
                            view.tv_level.text = any.title
                            view.tv_reason.text = any.content
                            view.tv_state_1.text = any.stateStr
                            view.tv_state_1.textColorResource = any.stateColor
                            view.iv_state_1.imageResource = any.stateImg
                            // The last step's currentApprovalUsers is copied into et_reason111, so
                            // that field shows whoever must approve next.
                            if (index == list.size - 1) et_reason111.setText(any.currentApprovalUsers)
                            ll_progress.addView(view)
                        }

                        dismissDialog()
                    }

                    override fun onError(code: Int, message: String) {
                        super.onError(code, message)
                        dismissDialog()
                        // Matches on the exact server message text, so any other wording falls
                        // through to the default error toast.
                        if (message == "未登录或登录失效") {
                            // Clears the saved userId, starts MainActivity and then LoginActivity
                            // so login sits on top, and finishes the activity held in
                            // HuachuangApp.mainActivity, if any. This screen itself is not
                            // finished here.
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        }
    }

    /**
     * Requests page 1 with up to 1000 entries of type "AttendStatus". Each result is copied into a
     * new CommonType with name, id and code. The last entry whose id equals the record's
     * attendStatus sets selectIndex.
     */
    fun getAttendanceStatusData(){
        HttpManager.getTypes(1,1000,"AttendStatus")
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<CommonType>>(this){
                override fun isShowToast(): Boolean {
                    return true;
                }

                override fun onSuccess(msg: String?, result: ArrayList<CommonType>?) {
                    result?.run {
                        forEachIndexed { index, any ->
                            val item = CommonType()
                            item.name = any.name
                            item.id = any.id
                            item.code = any.code
                            statusList.add(item)
                            if(item.id == this@AttendanceRecordDetailActivity.data.attendStatus){
                                selectIndex = index
                            }
                        }
                    }

                    dismissDialog()
                }

                // The list form of success is not used for this response and only closes the
                // loading dialog.
                override fun onSuccess(count: Int, list: ArrayList<ArrayList<CommonType>>) {
                    dismissDialog()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    dismissDialog()
                    if (message == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun initClick() {

        // The state and date pickers are wired only for status 11. For other records the labels
        // stay read-only.
        if(data.status == 11){
            tv_state.setOnClickListener {
                val dialog = SelectDialog()
                // The list and index are read at click time. If the type request has not finished,
                // the dialog gets an empty list.
                dialog.arguments = bundleOf(
                    "data" to statusList,
                    "selectIndex" to selectIndex
                )
                dialog.setCallback(object : SelectDialog.OnClickCallback {
                    override fun onOk(name: String, code: String, id: String, index: Int) {
                        dialog.dismiss()
                        tv_state.run {
                            text = name
                        }
                        // Stores the chosen type's id, not its code, as the status sent by review.
                        attendanceStatus = id
                        this@AttendanceRecordDetailActivity.selectIndex = index
                    }
                })
                dialog.show(supportFragmentManager, "status")
            }
            tv_date.setOnClickListener {
                val dialog = ChooseDateTimeDialog()
                // The earliest selectable time is January 1 of the previous year: for year Y the
                // string is "(Y-1)-01-01 00:00".
                dialog.arguments = bundleOf(
                    "startTime" to "${(Calendar.getInstance()[Calendar.YEAR] - 1).toString()}-01-01 00:00"
                )
                dialog.setCallback(object : ChooseDateTimeDialog.Callback {
                    override fun onOk(time: String) {
                        tv_date.run {
                            // Turns the dialog's "yyyy年MM月dd日HH时mm分" text into "yyyy-MM-dd
                            // HH:mm:00": the year and month marks become "-", the day mark a
                            // space, the hour mark ":", the minute mark is dropped and ":00" is
                            // appended.
                            text = time.replace("年", "-")
                                .replace("月", "-")
                                .replace("日", " ")
                                .replace("时", ":")
                                .replace("分", "") + ":00"
                        }
                        attendanceDate = tv_date.text.toString()
                    }
                })
                dialog.show(supportFragmentManager, "start")
            }
        }

        // Agree needs no reason; review then sends status 1 and the default remark.
        tv_agree.setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf(
                "msg" to "确定同意该审批吗？"
            )
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review()
                }

                override fun onCancel() {}
            })
            dialog.show(supportFragmentManager, "agree")
        }

        tv_refuse.setOnClickListener {
            // Refusal is blocked until a reason is typed, so a refused record always carries the
            // user's own remark.
            if (et_reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val dialog = TipDialog()
            dialog.arguments = bundleOf(
                "msg" to "确定拒绝该审批吗？"
            )
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review(0)
                }

                override fun onCancel() {}
            })
            dialog.show(supportFragmentManager, "refuse")
        }
    }

    /**
     * status is 1 for agree and 0 for refuse. An empty reason becomes "同意", and a missing process
     * id becomes "". The url is the fixed path set in initView.
     */
    fun review(status: Int = 1) {
        showDialog()
        val remark = et_reason.text.toString().let {
            if (it.isEmpty()) "同意" else it
        }
        val id = id ?: ""
        HttpManager.attendanceRecordApproval(remark, id, projectId, status, taskId,attendanceStatus,attendanceDate,url)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                // Sets RESULT_OK before finishing so that the opener can refresh its list.
                override fun onSuccess(msg: String?, result: JsonNull?) {
                    myToast("审批成功！")
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun onSuccess(count: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    dismissDialog()
                    if (message == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Supplies the layout whose synthetic views all the methods above use.
     */
    override fun setContentView() = R.layout.activity_attendance_detail

}
