/*
 * Shows a leave record passed in through the intent, lets the user pick the actual start and end
 * dates and whether the leave was taken, then submits a leave-cancellation request. initView fills
 * the read-only summary rows and then starts getData, whose response sets id, studentId and
 * hospitalId. The submit handler in initClick sends those fields, so a tap before getData answers
 * sends their empty defaults. calculateEndDate must run before the request is built because it
 * sets days, which the request reads.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserDate
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.SingleWheelDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.ReviewContent
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_finish_leave.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class FinishLeaveActivity : TransparentStatusBarActivity() {
    /**
     * Lazy, so the extra is read on first use in initView; a missing or non-Leave "data" extra
     * makes the cast throw.
     */
    private val leave: Leave by lazy {
        intent.getSerializableExtra("data") as Leave
    }
    /**
     * Summary rows, filled once in initView and then inflated into ll_content.
     */
    private val content = ArrayList<ReviewContent>()

    override fun setContentView() = R.layout.activity_finish_leave

    override fun initClick() {
        tv_start_time.setOnClickListener {
            // Each date picker writes its chosen string straight into its TextView, and
            // calculateEndDate later reads the first 10 characters of that text as yyyy-MM-dd.
            val it = ChooseDateRangeDialog().apply {
                callback = object : ChooseDateRangeDialog.Callback {
                    override fun onOk(time: String) {
                        this@FinishLeaveActivity.tv_start_time.text = time

                    }
                }
                arguments = bundleOf(
                        "hasDuration" to false
                )
            }
            it.show(supportFragmentManager, "start")

        }
        tv_end_time.setOnClickListener {
            val it = ChooseDateRangeDialog().apply {
                callback = object : ChooseDateRangeDialog.Callback {
                    override fun onOk(time: String) {
                        this@FinishLeaveActivity.tv_end_time.text = time
                    }
                }
                arguments = bundleOf(
                        "hasDuration" to false
                )
            }
            it.show(supportFragmentManager, "end")
        }
        tv_used.setOnClickListener {
            // The chosen wheel entry becomes tv_used's text, and the submit handler compares that
            // text with a fixed literal to get the boolean it sends.
            val it = SingleWheelDialog().apply {
                callback = object : SingleWheelDialog.Callback {
                    override fun onOk(index: String) {
                        this@FinishLeaveActivity.tv_used.text = index

                    }
                }
            }
            it.show(supportFragmentManager, "ok")
        }

        tv_action.setOnClickListener {
            // Both date checks compare only with a fixed placeholder literal, so any other text
            // passes, including the dates initView copies in.
            if (tv_start_time.text == "选择时间") {
                myToast("请选择实际销假开始时间")
                return@setOnClickListener
            }
            if (tv_end_time.text == "选择时间") {
                myToast("请选择实际销假结束时间")
                return@setOnClickListener
            }
            val used = tv_used.text
            // No choice yet in tv_used blocks submission.
            if (used.isNullOrEmpty()) {
                myToast("请选择是否已休假")
                return@setOnClickListener
            }
            // Must run before the request is built, because the request reads days.
            calculateEndDate()
            // Disabled so repeated taps can't send duplicates; onError re-enables it, and success
            // finishes the activity instead.
            tv_action.isEnabled = false

            // Keeps the activity reachable inside the subscriber object, where this refers to the
            // subscriber.
            val it = this
            // Each date gets a midnight time suffix. The boolean is true only when tv_used's text
            // equals that one literal.
            HttpManager.finishLeave(id,
                    leave.id,
                    hospitalId,
                    studentId,
                    tv_start_time.text.toString() + " 00:00:00",
                    tv_end_time.text.toString() + " 00:00:00",
                    tv_used.text == "是",
                    days
            ).defaultScheduler().subscribe(object : ResultDataSubscriber<String>(this@FinishLeaveActivity) {
                override fun onSuccess(msg: String, data: String?) {
                    myToast("提交成功，请等待审批")
                    // Lets the calling screen know a request was submitted.
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun onSuccess(p0: Int, p1: ArrayList<String>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Lets the user retry after a failed submission.
                    tv_action.isEnabled = true
                    dismissDialog()
                    // session expired: clear the login and send the user back to the login screen
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        // MainActivity is started before LoginActivity, so the login screen ends
                        // up on top. The app-wide mainActivity reference is then finished.
                        it.startActivity<MainActivity>()
                        it.startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
        }
    }

    /**
     * Inclusive day count, written by calculateEndDate just before each submission.
     */
    private var days = 0.0
    private fun calculateEndDate() {
        val starts = parserDate(tv_start_time.text.subSequence(0, 10).toString(), "yyyy-MM-dd")
        val ends = parserDate(tv_end_time.text.subSequence(0, 10).toString(), "yyyy-MM-dd")
        // The millisecond gap is integer-divided by 86,400,000, which truncates it, and then 1 is
        // added. Equal dates give 1.0, and an end three days after the start gives 4.0. If either
        // text has fewer than 10 characters, subSequence throws.
        days = ((ends.time - starts.time) / (1000 * 60 * 60 * 24)).toInt() + 1.0
    }

    /**
     * Filled by getData's success callback; until it succeeds these stay empty and are sent that
     * way.
     */
    var id = ""
    var studentId = ""
    var hospitalId = ""
    override fun initView() {
        setTitle("销假申请")
        // Date strings are cut to 16 or 10 characters, and a null field leaves that row's content
        // null.
        content.addAll(arrayListOf(
                ReviewContent("申请时间", leave.created?.substring(0, 16)),
                ReviewContent("带教老师", leave.medicalTeamLeaderName),
                ReviewContent("去向", leave.destination),
                ReviewContent("开始时间", leave.startDate?.substring(0, 10)),
                ReviewContent("结束时间", leave.endDate?.substring(0, 10)),
                ReviewContent("请假理由", leave.reason)
        ))

        tv_days.text = "${leave.days}天"
        tv_type.text = leave.typeName
        tv_start_time.text = leave.startDate?.substring(0, 10)
        tv_end_time.text = leave.endDate?.substring(0, 10)
        // Inflates one row per entry and appends the rows in list order.
        content.forEach {
            val view = layoutInflater.inflate(R.layout.item_review_content, null)
            view.findViewById<TextView>(R.id.tv_title).text = it.title
            view.findViewById<TextView>(R.id.tv_content).text = it.content
            ll_content.addView(view)
        }

        getData()
    }

    private fun getData() {
        val it = this
        HttpManager.getByLeaveId(leave.id)
                .defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(it) {
                    override fun onSuccess(msg: String, data: JsonObject?) {
                        // A missing field falls back to an empty string.
                        id = data?.optString("id") ?: ""
                        studentId = data?.optString("studentId") ?: ""
                        hospitalId = data?.optString("hospitalId") ?: ""
                        dismissDialog()
                    }

                    override fun onSuccess(p0: Int, p1: ArrayList<JsonObject>) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // session expired: clear the login and send the user back to the login screen
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            it.startActivity<MainActivity>()
                            it.startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
}
