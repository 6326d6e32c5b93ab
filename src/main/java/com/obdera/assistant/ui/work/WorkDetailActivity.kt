/*
 * Takes the Work record from the intent, fills the plain fields at once and starts two separate
 * requests. The first gets the record's patient talks, one line each. The second, only when the
 * record has a process instance, gets the approval steps, each inflated as a row under
 * ll_progress. For a teacher viewing a record with status 11, the approve and refuse bar and the
 * reason field appear. Both buttons confirm through a TipDialog and then call review, which posts
 * the decision and closes with RESULT_OK on success.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Communication
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

/**
 * Detail of one daily workload record (日常工作量): section, shift, teacher, operations and the
 * patient talks of the day, with the approval progress. A teacher approves or refuses a pending
 * record here.
 */
class WorkDetailActivity : TransparentStatusBarActivity() {
    /**
     * Precondition: the intent carries a Work under "data". initView reads it at once.
     */
    private val data by lazy { intent.getSerializableExtra("data") as Work }

    override fun setContentView() = R.layout.activity_work_detail

    override fun initClick() {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "确定同意该审批吗？")
            tipDialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    review()
                }
            })
            tipDialog.show(supportFragmentManager, "agree")
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            // A refusal needs non-empty reason text. The check is on the raw, untrimmed text.
            // Approval has no such check.
            if (findViewById<EditText>(R.id.et_reason).text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "确定拒绝该审批吗？")
            tipDialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    // Status 0 marks a refusal; approval uses review's default of 1.
                    review(0)
                }
            })
            tipDialog.show(supportFragmentManager, "refuse")
        }
    }

    override fun initView() {
        setTitle("工作量详情")
        // The bar and the reason field are shown only to non-students and only while status is 11.
        // Otherwise the layout's own visibility stays.
        if (!HuachuangApp.isStudent && data.status == 11) {
            findViewById<View>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.cl_reason).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_room).text = "轮转科室：${data.sectionName}"
        findViewById<TextView>(R.id.tv_teacher).text = data.teacherName
        // Shows at most the first ten characters of workDate; a shorter string is shown whole.
        findViewById<TextView>(R.id.tv_time).text = data.workDate.take(10)
        findViewById<TextView>(R.id.tv_shift).text = data.shiftName
        findViewById<TextView>(R.id.tv_operation).text =
            data.operationList.joinToString("\n") { "${it.operationName} ×${it.caseNum}" }
        findViewById<TextView>(R.id.tv_remark).text = data.remark
        getCommunication()
        getProgress()
    }

    private fun getCommunication() {
        // Only page 1 of the talks is requested. Errors are not shown as a toast.
        HttpManager.workloadCommunication(1, workId = data.id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Communication>(this) {
                override fun onSuccess(total: Int, list: ArrayList<Communication>) {
                    findViewById<TextView>(R.id.tv_communication).text =
                        list.joinToString("\n") { "${it.typeName} ${it.admNo} ${it.sickerName}" }
                }

                override fun onSuccess(msg: String?, data: Communication?) {
                }

                override fun isShowToast() = false
            })
    }

    private fun getProgress() {
        // Without a process instance there are no steps to show, so no request is made.
        if (data.processInstanceId.isEmpty()) return
        HttpManager.progress(data.processInstanceId, data.id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Progress>(this) {
                override fun onSuccess(total: Int, list: ArrayList<Progress>) {
                    list.forEach {
                        // Rows are appended and never cleared. getProgress runs once, from
                        // initView, so each step appears once.
                        val view = layoutInflater.inflate(R.layout.item_review_progress, null)
                        view.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI("${HuachuangApp.path}${it.avatar}")
                        view.findViewById<TextView>(R.id.tv_name_1).text = it.name
                        view.findViewById<TextView>(R.id.tv_level).text = it.title
                        view.findViewById<TextView>(R.id.tv_reason).text = it.content
                        view.findViewById<TextView>(R.id.tv_state_1).text = it.stateStr
                        // stateColor and stateImg are used as resource ids for the text colour and
                        // the icon.
                        view.findViewById<TextView>(R.id.tv_state_1).setTextColorResource(it.stateColor)
                        view.findViewById<ImageView>(R.id.iv_state_1).setImageResource(it.stateImg)
                        findViewById<LinearLayout>(R.id.ll_progress).addView(view)
                    }
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: Progress?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // The same login-expired handling as the message list: clear userId, open main
                    // and login, finish the kept main activity.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    private fun review(status: Int = 1) {
        val content = findViewById<EditText>(R.id.et_reason).text.toString()
        showDialog()
        // An empty reason is sent as "同意". The first three arguments and the path string are fixed
        // here, while processInstanceId, id and taskId identify the record being decided.
        HttpManager.workloadCheck(0.0, "", false, content.ifEmpty { "同意" }, data.processInstanceId,
            data.id, status, data.taskId, "workloadlist/approvalProcess")
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(total: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                    dismissDialog()
                    myToast("审批成功！")
                    // The result is set only on success. An error keeps the screen open so the
                    // decision can be sent again.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }
}
