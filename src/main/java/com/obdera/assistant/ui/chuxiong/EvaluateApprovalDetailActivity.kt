/*
 * Shows one evaluation passed in the launching intent and lets the user approve or refuse it. The
 * intent's "type" string picks which rows are visible and how the name row is labelled. Both
 * buttons open a confirmation dialog that calls review. The request sends status 1 for approval or
 * 0 for refusal to the approval process endpoint. A success or a RESULT_OK from a child activity
 * sets RESULT_OK and closes this screen.
 */
package com.obdera.assistant.ui.chuxiong

import android.app.Activity
import android.content.Intent
import android.view.View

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
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_evaluate_approval_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class EvaluateApprovalDetailActivity : TransparentStatusBarActivity() {
    /**
     * Matched against exact type strings below; a value that matches no branch leaves the layout's
     * default title and name text.
     */
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * Cast without a check, so the intent must carry a serializable Evaluate under "data".
     */
    private val data by lazy { intent.getSerializableExtra("data") as Evaluate }

    override fun setContentView() = R.layout.activity_evaluate_approval_detail

    override fun initView() {
        setTitle("评价内容")
        tv_type.text = data.typeName

        tv_month.text = data.evalRange

        tv_start_date.text = data.startDate
        tv_end_date.text = data.endDate

        // The self-evaluation type shows the month row and line3 but hides line1; every other type
        // does the reverse.
        ll_month.visibility = if (type == "EvalType_StudentToSelf") View.VISIBLE else View.GONE
        line1.visibility = if (type == "EvalType_StudentToSelf") View.GONE else View.VISIBLE

        line3.visibility = if (type == "EvalType_StudentToSelf") View.VISIBLE else View.GONE
        when (type) {
            "EvalType_TutorToStudentTask", "EvalType_MSToStudent",
            "EvalType_SameYearStudentToStudent", "EvalType_LowerStudentToStudent",
            "EvalTypeGLYToStudent", "EvalType_TutorToStudent", "EvalType_TeacherToStudent", "EvalType_HigherStudentToStudent" -> {
                tv_name_title.text = "被评价学生"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToTrainPlace", "EvalType_Hospital" -> {
                tv_name_title.text = "基地名称"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToTutor" -> {
//                责任导师评价
                tv_name_title.text = "责任导师"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToSection" -> {
                tv_name_title.text = "科室名称"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToTeacher" -> {
//                科室评价的操作教师
                //科室要取sectionName
                tv_name_title.text = "科室名称"
                tv_name.text = data.sectionName
                ll_name_2.visible()
                line2.visible()
                tv_name_2.text = data.toStaffName
            }
        }

        // Scores appear once status is 2 or evaluateFlag is set; otherwise the whole score block
        // is hidden.
        if (data.status == 2 || data.evaluateFlag) {
            // Keeps the first 16 characters of the evaluation date; a null date leaves the text
            // null.
            tv_time.text = data.evalDate?.substring(0, 16)
            // A missing total score is displayed as "0".
            tv_total.text = data.totalScore ?: "0"
            tv_score.text = data.score
        } else {
            ll_score.gone()
        }
    }

    /**
     * Defaults to status 1 (approve). An empty reason is replaced with "同意" ("agree"), so approval
     * works without typed text.
     */
    fun review(status: Int = 1) {
        HttpManager.leaveCheck(
            et_reason.text.toString()
                .let { if (it.isEmpty()) "同意" else it },
            data.processInstanceId,
            data.id,
            status,
            data.taskId,
            "studentevaluate/approvalProcess"
        )
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun isShowToast() = true

                // On the session-expired message the stored userId is cleared. A fresh
                // MainActivity is started with LoginActivity on top, and the previously registered
                // main activity is finished.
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

                override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                // Only this success path reports RESULT_OK and closes the screen, after a success
                // toast.
                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast("审批成功！")
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }
            })
    }

    override fun initClick() {

        // Approval asks for confirmation but needs no reason.
        tv_agree.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "确定同意该审批吗？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        review()
                    }

                    override fun onCancel() {
                    }
                })
            }.show(supportFragmentManager, "agree")
        }

        tv_refuse.setOnClickListener {
            // Refusal is blocked until a reason is typed, so a refusal never gets the default "同意"
            // text.
            if (et_reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments = bundleOf("msg" to "确定拒绝该审批吗？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        review(0)
                    }

                    override fun onCancel() {
                    }
                })
            }.show(supportFragmentManager, "refuse")
        }
    }

    /**
     * Any child activity returning RESULT_OK passes that result to this screen's caller and closes
     * it; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
