/*
 * Shows one workload record, passed in the launching intent as a Work under "data", and lets a
 * non-student approve or refuse it. initView fills the text fields and starts loadProgress, which
 * appends one row per approval step to ll_progress. The approve and refuse buttons each open a
 * TipDialog, and only its OK callback calls review with status 1 or 0. A successful review returns
 * RESULT_OK and closes the screen. Both requests share the same handling for an expired session.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_manage_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class ManageDetailActivity : TransparentStatusBarActivity() {

    /**
     * Read on first access. The cast means the launching intent must carry a Work under "data", or
     * the first access throws.
     */
    private val data: Work by lazy {
        intent.getSerializableExtra("data") as Work
    }

    override fun setContentView(): Int = R.layout.activity_manage_detail

    override fun initClick() {
        // Approving needs no reason. review falls back to a default text when et_reason is empty.
        tv_agree.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "确定同意该审批吗？")
                callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        review()
                    }

                    override fun onCancel() {
                    }
                }
            }.show(supportFragmentManager, "agree")
        }

        tv_refuse.setOnClickListener {
            // Refusing is blocked until a reason is typed, so a refusal never falls back to the
            // default approval text.
            if (et_reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments = bundleOf("msg" to "确定拒绝该审批吗？")
                callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Status 0 marks the decision as a refusal. The approve path uses the
                        // default status of 1.
                        review(0)
                    }

                    override fun onCancel() {
                    }
                }
            }.show(supportFragmentManager, "refuse")
        }
    }

    override fun initView() {

        setTitle("工作量详情")

        loadProgress()

        // The decision controls are shown only to non-students and only while the record's status
        // is 11. Otherwise they keep their visibility from the layout.
        if (!HuachuangApp.isStudent && data.status == 11) {
            ll_bottom.visible()
            cl_reason.visible()
        }
        tv_room.text = "轮转科室：${data.sectionName}"
        tv_teacher.text = data.teacherName
        tv_name.text = data.studentName
        // The first ten characters of the timestamp are kept. A null date leaves the field empty,
        // and a non-null value shorter than ten characters would throw.
        tv_time.text = data.startDate?.substring(0, 10)
        tv_start_date.text = data.startDate?.substring(0, 10)
        tv_end_date.text = data.endDate?.substring(0, 10)

        tv_work.text = data.typeName
    }

    private fun loadProgress() {
        // A record with no process instance id makes no request, so the progress list stays empty.
        if (data.processInstanceId.isNullOrEmpty()) return
        val activity = this

        val rBody = HttpManager.progress(data.processInstanceId, data.id)
        rBody.defaultScheduler().subscribe(object : ResultDataSubscriber<Progress>(activity) {
            override fun onSuccess(code: Int, list: ArrayList<Progress>) {
                // Rows are added in the order the server returns them. Only the last step's
                // currentApprovalUsers is written into et_reason111, so an empty list leaves that
                // field untouched.
                list.forEachIndexed { i, progress ->
                    val view =
                        layoutInflater.inflate(R.layout.item_review_progress, null)
                    view.findViewById<SimpleDraweeView>(R.id.iv_head_1)
                        .setImageURI(HuachuangApp.path + progress.avatar)
                    view.findViewById<TextView>(R.id.tv_name_1).text = progress.name
                    view.findViewById<TextView>(R.id.tv_level).text = progress.title
                    view.findViewById<TextView>(R.id.tv_reason).text = progress.content
                    view.findViewById<TextView>(R.id.tv_state_1).text = progress.stateStr
                    view.findViewById<TextView>(R.id.tv_state_1).textColorResource =
                        progress.stateColor
                    view.findViewById<ImageView>(R.id.iv_state_1)
                        .imageResource = progress.stateImg
                    // The last step carries the users currently expected to approve
                    if (i == list.size - 1) {
                        findViewById<EditText>(R.id.et_reason111)
                            .setText(progress.currentApprovalUsers)
                    }
                    findViewById<LinearLayout>(R.id.ll_progress).addView(view)
                }
                dismissDialog()
            }

            // A single-object response draws no rows and only closes the loading dialog.
            override fun onSuccess(msg: String?, data: Progress) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            // Base error handling runs first. The expired-session path then removes the stored
            // userId and starts MainActivity followed by LoginActivity, so login sits on top.
            // Last, it finishes the main activity held by the app object.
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

    /**
     * Called only from the dialog OK callbacks: 1 approves and 0 refuses. The reason text, process
     * ids, task id and endpoint path all go to leaveCheck in one request.
     */
    fun review(status: Int = 1) {
        val activity = this

        val rBody = HttpManager.leaveCheck(
            if (et_reason.text.toString().isEmpty()) "同意" else et_reason.text.toString(),
            data.processInstanceId,
            data.id,
            status,
            data.taskId,
            "workloadmanagement/approvalProcess"
        )
        rBody.defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(activity) {
            // A list-shaped response only closes the dialog. It does not set a result or finish
            // the screen.
            override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: JsonNull) {
                myToast("审批成功！")
                // The result is set before finish so the launching activity receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            // This repeats loadProgress's expired-session handling. A session that expires
            // mid-approval leads to the login screen, and this screen is not finished.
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

}
