/*
 * Shows one teaching workload entry passed in the launch intent, lists its approval history, and
 * lets a non-student approve or refuse it while its status is 11. initView fills the fixed fields
 * from the Work and then calls getData, which fetches the progress records and adds one row per
 * record to ll_progress. The agree and refuse buttons each open a TipDialog whose OK calls review
 * with status 1 or 0. On success, review sets RESULT_OK and finishes. Both network calls send
 * their error messages through handleLoginExpired.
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
import cn.sinata.xldutils.defaultScheduler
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

import java.util.ArrayList

import kotlin.Pair

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals

class TeachDetailActivity : TransparentStatusBarActivity(){

    /**
     * Resolved on first access; the cast throws if the "data" extra is missing or is not a Work,
     * so every launch must supply one.
     */
    private val work: Work by lazy { intent.getSerializableExtra("data") as Work }
    override fun setContentView(): Int {
        return R.layout.activity_teach_detail
    }

    override fun initClick() {
        // Approval needs no reason; review() uses its default status of 1.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "确定同意该审批吗？")
            dialog.callback=object :TipDialog.OnClickCallback{
                override fun onOk() {
                    review()
                }

                override fun onCancel() {

                }

            }
            dialog.show(supportFragmentManager,"agree")
        }
        // Refusal needs a reason, and it is checked before the dialog opens, so review(0) is never
        // reached with empty text; whitespace-only text still passes because isEmpty, not isBlank,
        // is used.
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            val reason = findViewById<EditText>(R.id.et_reason)
            if (reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "确定拒绝该审批吗？")
            dialog.callback=object :TipDialog.OnClickCallback{
                override fun onOk() {
                    review(0)
                }

                override fun onCancel() {

                }

            }
            dialog.show(supportFragmentManager,"refuse")
        }
    }

    override fun initView() {
        setTitle("工作量详情")
        // Only a non-student viewing a status-11 entry gets the action buttons and the reason box
        // made visible; otherwise they keep their layout visibility.
        if (!HuachuangApp.isStudent&& work.status==11) {
            findViewById<LinearLayout>(R.id.ll_bottom).visible()
            findViewById<ConstraintLayout>(R.id.cl_reason).visible()
        }
        getData()
        val tv_room = findViewById<TextView>(R.id.tv_room)
        tv_room.text="轮转科室：${work.sectionName}"
        val tv_teacher = findViewById<TextView>(R.id.tv_teacher)
        tv_teacher.text=work.teacherName

        val tv_time = findViewById<TextView>(R.id.tv_time)
        // substring(0,10) keeps the first ten characters, the date part of a yyyy-MM-dd prefixed
        // string; a non-null value shorter than ten characters would throw. tv_time and
        // tv_start_date both show startDate.
        tv_time.text=work.startDate?.substring(0,10)

        val tv_start_date = findViewById<TextView>(R.id.tv_start_date)
        tv_start_date.text=work.startDate?.substring(0,10)
        val tv_end_date = findViewById<TextView>(R.id.tv_end_date)
        tv_end_date.text=work.endDate?.substring(0,10)

        val tv_student_type = findViewById<TextView>(R.id.tv_student_type)
        tv_student_type.text=work.studentTypeName
        val tv_count = findViewById<TextView>(R.id.tv_count)
        tv_count.text=work.studentCount.toString()

        val tv_remark = findViewById<TextView>(R.id.tv_remark)
        tv_remark.text=work.remark

    }

    /**
     * Sends the user back to login when the session has expired.
     */
    private fun handleLoginExpired(msg: String) {
        // Only this exact server message triggers logout; other errors just get the toast from
        // super.onError. The stored userId is removed, MainActivity and then LoginActivity are
        // started so login sits on top, and the stored app-wide mainActivity reference is
        // finished.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, emptyArray<Pair<String, Any?>>())
            AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray<Pair<String, Any?>>())
            HuachuangApp.mainActivity?.finish()
        }
    }

    private fun getData() {
        // Without a process instance there is no history to request, so ll_progress stays empty.
        if (work.processInstanceId.isNullOrEmpty())return

        HttpManager.progress( work.processInstanceId, work.id).defaultScheduler().subscribe(object : ResultDataSubscriber<Progress>(this) {
            // List form of the result: each record becomes one item_review_progress row, appended
            // in the order received. The avatar URL is HuachuangApp.path followed by the record's
            // avatar path.
            override fun onSuccess(i: Int, data: ArrayList<Progress>) {
                for (progress in data) {
                    val itemView = layoutInflater.inflate(R.layout.item_review_progress, null)
                    itemView.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI(HuachuangApp.path + progress.avatar)
                    itemView.findViewById<TextView>(R.id.tv_name_1).text = progress.name
                    itemView.findViewById<TextView>(R.id.tv_level).text = progress.title
                    itemView.findViewById<TextView>(R.id.tv_reason).text = progress.content
                    itemView.findViewById<TextView>(R.id.tv_state_1).text = progress.stateStr
                    itemView.findViewById<TextView>(R.id.tv_state_1).textColorResource = progress.stateColor
                    itemView.findViewById<ImageView>(R.id.iv_state_1).imageResource = progress.stateImg

                    findViewById<LinearLayout>(R.id.ll_progress).addView(itemView)
                }
            this@TeachDetailActivity.dismissDialog()
            }


            // Single-object form renders nothing; it only clears the loading dialog.
            override fun onSuccess(msg: String, data: Progress) {
                this@TeachDetailActivity.dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            // super.onError shows the toast (isShowToast is true). The dialog is then dismissed
            // before the logout check.
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                this@TeachDetailActivity.dismissDialog()
                handleLoginExpired(msg)
            }

        })
    }

    /**
     * status is 1 for approve and 0 for refuse. The same reason box feeds both.
     */
    fun review(status:Int=1){
        val etValue = findViewById<EditText>(R.id.et_reason).text.toString()
        // An empty reason is replaced by a fixed approval text, so the request never carries an
        // empty comment. The last argument selects the workload approval endpoint.
        HttpManager.leaveCheck(if (etValue.isEmpty())"同意" else etValue, work.processInstanceId, work.id,status,work.taskId,"workloadteaching/approvalProcess").defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this){
            // The list form only dismisses the dialog; it neither finishes nor sets a result.
            override fun onSuccess(i: Int, data: ArrayList<JsonNull>) {
                this@TeachDetailActivity.dismissDialog()
            }

            // Completion happens in the single-object form: toast, RESULT_OK for the caller, then
            // finish.
            override fun onSuccess(msg: String, data: JsonNull) {
                this@TeachDetailActivity.myToast("审批成功！")
                this@TeachDetailActivity.setResult(Activity.RESULT_OK)
                finish()
                this@TeachDetailActivity.dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                this@TeachDetailActivity.dismissDialog()
                handleLoginExpired(msg)
            }
        })
    }
}
