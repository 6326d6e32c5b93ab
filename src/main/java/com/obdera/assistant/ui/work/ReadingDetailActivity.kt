/*
 * Shows a reading workload record passed in the intent and lets a non-student approver agree to it
 * or refuse it. initView fills the fields from the Work and calls getData, which loads the
 * approval progress and adds one row per step. The agree and refuse buttons each open a TipDialog
 * whose OK callback calls review with status 1 or 0. review posts the reason to the approval
 * endpoint and closes the screen with RESULT_OK on success. Both requests handle the server's
 * not-logged-in message by clearing the stored userId and sending the user to login.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.defaultScheduler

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

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class ReadingDetailActivity : TransparentStatusBarActivity() {
    /**
     * The Work is read from the intent on first use; the extra must be a Work, or the cast throws.
     */
    private val data by lazy { intent.getSerializableExtra("data") as Work }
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
        // Refusing needs a typed reason, so a refusal never reaches review with empty text.
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_reason).text.toString()
            if (content.isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "确定拒绝该审批吗？")
            tipDialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    // Status 0 marks a refusal, and review defaults to 1 for the agree path.
                    review(0)
                }
            })
            tipDialog.show(supportFragmentManager, "refuse")
        }
    }

    override fun initView() {
        setTitle("工作量详情")
        getData()
        // The approval controls appear only when the app is not in student mode and the record's
        // status is exactly 11; otherwise they keep their layout visibility.
        if (!HuachuangApp.isStudent && data.status == 11) {
            findViewById<LinearLayout>(R.id.ll_bottom).visible()
            findViewById<ConstraintLayout>(R.id.cl_reason).visible()
        }
        findViewById<TextView>(R.id.tv_room).text = "轮转科室：${data.sectionName}"
        findViewById<TextView>(R.id.tv_teacher).text = data.teacherName
        // Keeps the first ten characters of created and throws if it is null or shorter.
        findViewById<TextView>(R.id.tv_time).text = data.created!!.substring(0, 10)
        findViewById<TextView>(R.id.tv_editor).text = data.author
        findViewById<TextView>(R.id.tv_publish).text = data.pressName
        findViewById<TextView>(R.id.tv_remark).text = data.gains
    }


    private fun getData() {
        // With no process instance there is no progress to load, so the progress list stays empty.
        if (data.processInstanceId.isNullOrEmpty()) {
            return
        }
        HttpManager.progress(data.processInstanceId, data.id)
            .defaultScheduler()
            .subscribe(object :
                ResultDataSubscriber<Progress>(this) {
                override fun onSuccess(i: Int, t: ArrayList<Progress>) {
                    // Rows are appended to ll_progress in the order the server returns them, one
                    // inflated item per step.
                    t.forEachIndexed { index, progress ->
                        val itemView =
                            layoutInflater.inflate(R.layout.item_review_progress, null)
                        itemView.findViewById<SimpleDraweeView>(R.id.iv_head_1)
                            .setImageURI(HuachuangApp.path + progress.avatar)
                        itemView.findViewById<TextView>(R.id.tv_name_1).text = progress.name
                        itemView.findViewById<TextView>(R.id.tv_level).text = progress.title
                        itemView.findViewById<TextView>(R.id.tv_reason).text =
                            progress.content
                        itemView.findViewById<TextView>(R.id.tv_state_1).text =
                            progress.stateStr
                        itemView.findViewById<TextView>(R.id.tv_state_1)
                            .setTextColorResource(progress.stateColor)
                        itemView.findViewById<ImageView>(R.id.iv_state_1)
                            .setImageResource(
                                progress.stateImg
                            )
                        // Only the last step's currentApprovalUsers is shown in et_reason111;
                        // earlier steps do not write it.
                        if (index == t.size - 1) {
                            findViewById<EditText>(R.id.et_reason111).setText(progress.currentApprovalUsers)
                        }
                        findViewById<LinearLayout>(R.id.ll_progress).addView(itemView)
                    }
                    // The dialog is dismissed only after every row is added.
                    dismissDialog()
                }


                // A single-object result adds no rows and only closes the dialog.
                override fun onSuccess(msg: String, t: Progress) {
                    dismissDialog()
                }

                override fun isShowToast() = true
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // The exact server message is matched; any other error only shows its toast
                    // via super.onError.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        // LoginActivity is started after MainActivity so it opens above it, then
                        // the activity held in HuachuangApp.mainActivity is finished.
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Sends the current reason text with the record's process, id and task ids to the approval
     * endpoint.
     */
    fun review(status: Int = 1) {
        val content = findViewById<EditText>(R.id.et_reason).text.toString()
        HttpManager.leaveCheck(
            content.ifEmpty { "同意" },
            data.processInstanceId,
            data.id,
            status,
            data.taskId,
            "workloadreading/approvalProcess"
        )
            .defaultScheduler()
            .subscribe(object :
                ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(i: Int, t: ArrayList<JsonNull?>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String, t: JsonNull?) {
                    myToast("审批成功！")
                    // RESULT_OK lets the opening screen know an approval was submitted before this
                    // one finishes.
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun isShowToast() = true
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

    override fun setContentView() = R.layout.activity_reading_detail
}
