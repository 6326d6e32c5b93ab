/*
 * Shows one Exam, passed in the intent extra "data", and lets the user start or resume it.
 * initView fills the text views, then either disables the action button for a completed exam or
 * calls requestNowTime, which disables it when the server's current time is outside the exam's
 * window. Tapping the button opens a TipDialog; on confirm, the time limit is fetched into the
 * time field. Then either a new answer record is created or the existing one is fetched, and
 * DoExamActivity is launched before this screen finishes. Each request's error handler sends the
 * user back to login on the session-expired message.
 */
package com.obdera.assistant.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserTime
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class ExamDetailActivity : TransparentStatusBarActivity() {
    /**
     * Callers must put an Exam under "data". The unchecked cast runs on first access, in initView,
     * and fails there if the extra is absent or of another type.
     */
    private val data: Exam by lazy {
        intent.getSerializableExtra("data") as Exam
    }
    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "考试过程中请保证您的时间和手机电量充足,是否继续?")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The three requests are nested, so time is already set before either launch
                    // reads it.
                    HttpManager.getExamTime(data.volumeId)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@ExamDetailActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                val json = data
                                if (json != null) {
                                    // Kept in the field rather than a local so the nested
                                    // subscribers can pass it to DoExamActivity as "time".
                                    time = json.optInt("timeLimit")
                                    // No answer id means the exam has not been started, so a
                                    // record is created from volumeId and the exam id. Otherwise
                                    // the existing record is fetched so the attempt resumes.
                                    if (this@ExamDetailActivity.data.examAnswerId.isNullOrEmpty()) {
                                        HttpManager.saveExamStartInfo(this@ExamDetailActivity.data.volumeId, this@ExamDetailActivity.data.id)
                                            .defaultScheduler()
                                            .subscribe(object : ResultCommonSubscriber<JsonObject>(this@ExamDetailActivity) {
                                                override fun onSuccess(data: JsonObject?) {
                                                    val dataJson = data
                                                    if (dataJson != null) {
                                                        // The new answer id sits inside the response's
                                                        // nested "data" object, while the getExam branch
                                                        // reads "id" from the top level of its result.
                                                        val detail = dataJson.optJsonObj("data")
                                                        startActivity<DoExamActivity>("data" to this@ExamDetailActivity.data, "time" to time, "id" to detail.optString("id"))
                                                        // Finishing takes this screen off the back stack, so
                                                        // leaving DoExamActivity does not return here.
                                                        finish()
                                                    }
                                                }

                                                override fun onError(t: Throwable) {
                                                    super.onError(t)
                                                }
                                            })

                                    } else HttpManager.getExam(this@ExamDetailActivity.data.examAnswerId!!)
                                        .defaultScheduler()
                                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@ExamDetailActivity) {
                                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                                val dataJson = data
                                                if (dataJson != null) {
                                                    // Only the resume branch passes "startDate", taken
                                                    // from the fetched answer record. The new-record
                                                    // branch sends no start date.
                                                    startActivity<DoExamActivity>("data" to this@ExamDetailActivity.data, "time" to time, "startDate" to dataJson.optString("startDate"), "id" to dataJson.optString("id"))
                                                    finish()
                                                }
                                                // Runs whether or not the response carried data, so
                                                // the loading dialog never stays up on an empty
                                                // result.
                                                dismissDialog()
                                            }

                                            // A list-shaped result only clears the loading dialog;
                                            // nothing is launched.
                                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                                dismissDialog()
                                            }

                                            override fun isShowToast(): Boolean = true

                                            override fun onError(code: Int, msg: String) {
                                                super.onError(code, msg)
                                                dismissDialog()
                                                // session expired: clear the user and go back to login
                                                if (msg == "未登录或登录失效") {
                                                    // userId is removed before navigation. LoginActivity
                                                    // starts after MainActivity, so it is shown above
                                                    // the new main screen, and then the instance held in
                                                    // HuachuangApp.mainActivity is finished.
                                                    SPUtils.instance().remove("userId").apply()
                                                    startActivity<MainActivity>()
                                                    startActivity<LoginActivity>()
                                                    HuachuangApp.mainActivity?.finish()
                                                }
                                            }
                                        })
                                }
                                // Runs as soon as the time-limit response is handled, before the
                                // nested request has answered. The getExam branch dismisses again
                                // in its own callbacks, but the saveExamStartInfo branch does not.
                                dismissDialog()
                            }

                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // session expired: clear the user and go back to login
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
                }

                override fun onCancel() {
                }

            }
            // The confirmation dialog is added under the fragment tag "up". The request chain
            // starts only from its onOk.
            dialog.show(supportFragmentManager, "up")
        }
    }

    private fun requestNowTime() {
        HttpManager.getNowTime()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<String>(this) {
                override fun onSuccess(msg: String?, data: String?) {
                    data?.also {
                        // Server time and both exam dates are parsed with the same minute-level
                        // pattern, so the window check compares whole minutes.
                        val now = it.parserTime("yyyy-MM-dd HH:mm")
                        try {
                            val start = this@ExamDetailActivity.data.startDate?.parserTime("yyyy-MM-dd HH:mm")
                            val end = this@ExamDetailActivity.data.endDate?.parserTime("yyyy-MM-dd HH:mm")
                            // If start is after now or end is before now, the button is disabled.
                            // Inside the window the button keeps its existing text and state.
                            if (start!! > now || end!! < now) {
                                findViewById<TextView>(R.id.tv_action).text = "考试时间不匹配"
                                findViewById<TextView>(R.id.tv_action).isEnabled = false
                            }
                        }catch (e:Exception){
                            // This runs when either date is null (the !! throws) or when parsing
                            // fails. The button is then forced enabled, so an exam with a missing
                            // date can still be started.
                            findViewById<TextView>(R.id.tv_action).text = "开始考试"
                            findViewById<TextView>(R.id.tv_action).isEnabled = true
                        }

                    }
                    // Dismissal happens even when the server returned no time, and the button is
                    // then left as it was.
                    dismissDialog()
                }

                override fun onSuccess(code: Int, list: ArrayList<String>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // session expired: clear the user and go back to login
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun initView() {
        setTitle("考试详情")
        findViewById<TextView>(R.id.tv_exam_name).text = data.name
        // The end date loses its first 11 characters, which for a "yyyy-MM-dd HH:mm" value is the
        // date and the space. The label therefore reads as the full start followed by "-HH:mm".
        // endDate must be at least 11 characters long, or substring throws.
        findViewById<TextView>(R.id.tv_exam_time).text = if (data.startDate != null && data.endDate != null) String.format("%s-%s", data.startDate, data.endDate!!.substring(11)) else ""
        findViewById<TextView>(R.id.tv_content).text = data.volumeName
        findViewById<TextView>(R.id.tv_name).text = data.volumeName
        findViewById<TextView>(R.id.tv_remark).text = data.remark
        // A completed exam skips the time request, so the disabled state set here is never
        // changed.
        if (data.completed) {
            findViewById<TextView>(R.id.tv_action).isEnabled = false
            findViewById<TextView>(R.id.tv_action).text="已完成考试"
        } else requestNowTime()
    }

    override fun setContentView() = R.layout.activity_exam_detail

    /**
     * The exam's time limit as returned by getExamTime. It stays 0 until that request succeeds and
     * is read by both DoExamActivity launches.
     */
    var time = 0

}
