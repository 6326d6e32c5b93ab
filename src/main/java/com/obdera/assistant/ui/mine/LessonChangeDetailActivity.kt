/*
 * Shows one course-change request passed in through the intent, loads its approval progress from
 * the server, and lets a user whose role is not "teacher" approve or refuse it while its status is
 * 11. initView fills the fields from the CourseChange, decides whether the approval bar and reason
 * box appear, then calls loadProgress, which adds one inflated row per Progress item. The agree
 * and refuse buttons each open a TipDialog whose OK callback calls review, which sends the
 * decision and, on success, returns RESULT_OK to the caller and closes. Both requests handle an
 * expired login the same way: clear the stored userId and reopen the login flow.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_lesson_change_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class LessonChangeDetailActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily on first use in initView; the cast throws if the "data" extra is missing or is
     * not a CourseChange.
     */
    private val data by lazy { intent.getSerializableExtra("data") as CourseChange }
    private fun loadProgress() {
        // Captured because inside the anonymous subscriber `this` refers to the subscriber, not
        // the activity.
        val activity = this
        HttpManager.progress(data.processInstanceId, data.id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Progress>(activity) {
                // Each Progress becomes one row appended to ll_progress in list order; rows are
                // only added, never cleared, so a second call would show every entry twice.
                override fun onSuccess(code: Int, list: ArrayList<Progress>) {
                    list.forEach {
                        val view = layoutInflater.inflate(R.layout.item_review_progress, null)
                        // The avatar value is joined onto HuachuangApp.path before being loaded.
                        view.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI(HuachuangApp.path + it.avatar)
                        view.findViewById<TextView>(R.id.tv_name_1).text = it.name
                        view.findViewById<TextView>(R.id.tv_level).text = it.title
                        view.findViewById<TextView>(R.id.tv_reason).text = it.content
                        view.findViewById<TextView>(R.id.tv_state_1).text = it.stateStr
                        view.findViewById<TextView>(R.id.tv_state_1).textColorResource = it.stateColor
                        view.findViewById<ImageView>(R.id.iv_state_1).imageResource = it.stateImg
                        findViewById<LinearLayout>(R.id.ll_progress).addView(view)
                    }
                    activity.dismissDialog()
                }

                // The single-object form renders nothing; it only closes the loading dialog.
                override fun onSuccess(msg: String?, data: Progress?) {
                    activity.dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    activity.dismissDialog()
                    // Only this exact server message triggers the logout path; any other error
                    // just falls through after the base handling.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        // MainActivity is started before LoginActivity so the login screen ends up
                        // on top, with a main screen behind it once login finishes.
                        activity.startActivity<MainActivity>()
                        activity.startActivity<LoginActivity>()
                        // Finishes whatever main activity instance HuachuangApp holds, if any.
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_lesson_change_detail
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "确定同意该审批吗？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review()
                }

                override fun onCancel() {
                }
            }
            dialog.show(supportFragmentManager, "agree")
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            // Refusing requires a reason; an empty field shows a toast and return@let leaves the
            // lambda without opening the dialog.
            et_reason.let {
                if (it.text.toString().isEmpty()) {
                    myToast("请填写拒绝原因")
                    return@let
                }
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "确定拒绝该审批吗？")
                dialog.callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Refusal sends status 0, while the agree button uses the default status
                        // 1.
                        review(0)
                    }

                    override fun onCancel() {
                    }
                }
                dialog.show(supportFragmentManager, "refuse")
            }
        }
    }

    override fun initView() {
        setTitle("调课详情")
        tv_time.text = data.applyDate
        tv_name.text = data.courseName
        tv_origin_date.text = data.oldTeachDate
        tv_origin_start.text = data.oldFromTime
        tv_origin_end.text = data.oldToTime
        tv_origin_add.text = data.fromAddress
        tv_secreter.text = data.secretaryName
        tv_new_teacher.text = data.toTeacherName
        tv_new_date.text = data.newTeachDate
        tv_new_start.text = data.newFromTime
        tv_new_end.text = data.newToTime
        tv_new_add.text = data.toAddress
        tv_reason.text = data.reason
        tv_state.text = data.stateStr
        tv_state.textColorResource = data.statusColor
        // The approval buttons and the reason box share one condition: for example, role "teacher"
        // or a status other than 11 hides both, and any other role with status 11 shows both.
        ll_bottom.visibility =
            if (HuachuangApp.role != "teacher" && data.status == 11) View.VISIBLE else View.GONE
        cl_reason.visibility =
            if (HuachuangApp.role != "teacher" && data.status == 11) View.VISIBLE else View.GONE
        loadProgress()
    }

    /**
     * The reason text is read from et_reason at send time, so whatever was typed before confirming
     * is what goes to the server.
     */
    fun review(status: Int = 1) {
        val r = et_reason.text.toString()
        val activity = this
        // An empty reason is replaced with the fixed text "同意", so approving never sends a blank
        // comment; the last argument names the server endpoint for course-change approval.
        HttpManager.leaveCheck(
            if (r.isEmpty()) "同意" else r,
            data.processInstanceId,
            data.id,
            status,
            data.taskId,
            "teachscheduleadjust/approvalProcess"
        )
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(activity) {
                // The list form only closes the dialog; success is reported through the
                // single-object form below.
                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                    activity.dismissDialog()
                }

                // On success the caller receives RESULT_OK and this screen closes, so the caller
                // can refresh its list.
                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast("审批成功！")
                    setResult(Activity.RESULT_OK)
                    finish()
                    activity.dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    activity.dismissDialog()
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        activity.startActivity<MainActivity>()
                        activity.startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }
}
