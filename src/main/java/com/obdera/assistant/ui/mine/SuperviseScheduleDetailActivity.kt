/*
 * Shows one supervision schedule passed in through the intent, loads the related plan's details
 * from the server, and lets the user arrange the schedule by picking a time, a responsible person
 * and an address. setStateUI reads the schedule's status and either offers an action button or
 * locks the fields and shows the stored arrangement. staffId is set only by the result that comes
 * back from the teacher picker, and submitting needs it along with the time and the address. After
 * a successful submit, the same schedule object is updated in place, the screen is redrawn, and
 * RESULT_OK is set for the caller.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateTimeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Supervise
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import kotlinx.android.synthetic.main.activity_supervise_schedule_detail.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColorResource

class SuperviseScheduleDetailActivity : TransparentStatusBarActivity() {

    /**
     * The "data" extra must hold a SuperviseSchedule. The cast runs on first access, which happens
     * in initView, and every later read and the in-place update after submit share this one
     * instance.
     */
    val data by lazy {
        intent.getSerializableExtra("data") as SuperviseSchedule
    }

    /**
     * Id of the chosen responsible person. It stays empty until onActivityResult fills it, and the
     * action button refuses to submit while it is empty.
     */
    private var staffId = ""

    override fun setContentView() = R.layout.activity_supervise_schedule_detail

    override fun initView() {
        title = "督导安排"
        getData()
        setStateUI()
        tv_type.text = data.typeName
        tv_index.text = data.indexName
    }

    /**
     * Also called again after a successful submit. Status 0 and status 2 keep the inputs editable
     * and show the button, differing only in its label. Any other status, including the 1 set
     * after submit, disables the inputs, clears their trailing icons and fills them from the
     * schedule.
     */
    fun setStateUI() {
        tv_state.text = data.stateStr
        tv_state.textColorResource = data.stateColor
        when (data.status) {
            0 -> {
                tv_action.text = "安排督导"
                tv_action.visible()
            }
            2 -> {
                tv_action.text = "重新安排"
                tv_action.visible()
            }
            else -> {
                et_address.isEnabled = false
                tv_time.isEnabled = false
                tv_response.isEnabled = false
                tv_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tv_response.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tv_action.gone()
                tv_time.text = data.acceptDate
                et_address.setText(data.acceptAddress)
                // A dash is shown when the schedule has no responsible person's name.
                tv_response.text = data.responseStaffName ?: "——"
            }
        }
    }

    private fun getData() {
        // The request uses planId, and its response fills only the plan's name, dates and remark.
        // The schedule fields themselves come from the intent.
        HttpManager.getSupervise(data.planId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Supervise>(this) {
                    override fun isShowToast() = true

                    override fun onSuccess(code: Int, list: ArrayList<Supervise>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: Supervise?) {
                        data?.let {
                            tv_name.text = data.name
                            // Keeps the first ten characters, so a value like "yyyy-MM-dd
                            // HH:mm:ss" is shown as its "yyyy-MM-dd" part.
                            tv_start_date.text = data.startDate?.substring(0, 10)
                            tv_end_date.text = data.endDate?.substring(0, 10)
                            tv_remark.text = data.remark
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Session expired: clear the login and go back to the login screen
                        if (msg == "未登录或登录失效") {
                            // Removes the stored userId, starts MainActivity and then
                            // LoginActivity on top of it, and finishes whatever activity
                            // HuachuangApp.mainActivity holds.
                            SPUtils.instance()
                                    .remove("userId")
                                    .apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    override fun initClick() {
        tv_time.setOnClickListener {
            ChooseDateTimeDialog().run {
                setCallback(object : ChooseDateTimeDialog.Callback {
                    override fun onOk(timeStr: String) {
                        // Turns the dialog's text into dash-and-colon form: "Y年M月D日H时m分" becomes
                        // "Y-M-D H:m". This string is what gets submitted later.
                        this@SuperviseScheduleDetailActivity.tv_time.text = timeStr.replace("年", "-")
                                .replace("月", "-")
                                .replace("日", " ")
                                .replace("时", ":")
                                .replace("分", "")
                    }
                })
                show(supportFragmentManager, "time")
            }
        }
        tv_response.setOnClickListener {
            // Request code 1, with type 2 and the schedule's sectionId passed to the picker. The
            // chosen name and id arrive in onActivityResult.
            startActivityForResult<ChooseTeacherActivity>(1, "type" to 2, "sectionId" to data.sectionId)
        }
        tv_action.setOnClickListener {
            // Checks run in this order: time, then responsible person, then address. The first
            // missing value shows a toast and stops the handler.
            val time = tv_time.text.toString()
            if (time.isEmpty()) {
                myToast("请选择安排时间")
                return@setOnClickListener
            }
            if (staffId.isEmpty()) {
                myToast("请选择负责人")
                return@setOnClickListener
            }
            val address = et_address.text.toString()
            if (address.isEmpty()) {
                myToast("请填写接收地点")
                return@setOnClickListener
            }
            TipDialog().run {
                arguments = bundleOf("msg" to "是否确认提交安排？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        showDialog()
                        // Sends the schedule's id, not planId, together with the address, the time
                        // text from tv_time and staffId.
                        HttpManager.commitSuperviseSchedule(data.id, address, time, staffId)
                                .defaultScheduler()
                                .subscribe(object : ResultCommonSubscriber<JsonObject>(this@SuperviseScheduleDetailActivity) {
                                    override fun onSuccess(data: JsonObject?) {
                                        dismissDialog()
                                        data?.run {
                                            // Success needs both a top-level status of 0 and a
                                            // true "success" inside "data". Otherwise the server's
                                            // "msg" is shown.
                                            if (optInt("status") == 0 && optJsonObj("data").optBoolean("success")) {
                                                myToast("提交成功")
                                                // The qualified this is needed here, because inside
                                                // data?.run "data" is the JSON response, not the
                                                // schedule.
                                                val schedule = this@SuperviseScheduleDetailActivity.data
                                                schedule.status = 1
                                                schedule.acceptAddress = address
                                                schedule.acceptDate = time
                                                // The name is read back from the text view, which
                                                // onActivityResult set when the person was chosen.
                                                schedule.responseStaffName = this@SuperviseScheduleDetailActivity.tv_response.text.toString()
                                                setStateUI()
                                                // Tells the calling screen that this schedule was
                                                // arranged.
                                                setResult(Activity.RESULT_OK)
                                            } else {
                                                myToast(optString("msg"))
                                            }
                                        }
                                    }

                                    override fun onError(t: Throwable) {
                                        super.onError(t)
                                    }
                                })
                    }

                    override fun onCancel() {

                    }
                })
                show(supportFragmentManager, "commit")
            }
        }
    }

    /**
     * Any request code returning RESULT_OK with a non-null intent is treated as the picker's
     * result. The name is displayed and the id is kept for submission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            tv_response.text = data.getStringExtra("name")
            staffId = data.getStringExtra("id")
        }
    }
}
