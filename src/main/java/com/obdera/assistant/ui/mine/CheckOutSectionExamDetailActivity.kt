/*
 * Shows one section-exit exam plan passed in through the intent, and lets the user start its
 * theory exam or open its skill exam. At view setup the plan's schedule is loaded, then the
 * server's current time, and each button is disabled when the server time falls outside that
 * part's window. Tapping theory asks for the exam's time limit, then either registers a new exam
 * start or reloads the existing answer sheet before opening DoExamActivity. Each request shows a
 * loading dialog through its subscriber, and a login-failure message clears the stored user and
 * sends the user to login.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.SPUtils

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckoutSection
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_checkout_section_exam_detail.*

import org.jetbrains.anko.startActivity

class CheckOutSectionExamDetailActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily from the "data" intent extra. Inside nested subscribers the callback parameter
     * is also named data, so the plan is reached through the activity qualifier.
     */
    internal val data: CheckoutSectionPlan by lazy { intent.getSerializableExtra("data") as CheckoutSectionPlan }

    /**
     * These three are set only by getRangeData's success callback. Reading them before that
     * callback runs throws, which is why the theory tap checks first.
     */
    lateinit var skillData: JsonObject
    lateinit var theoryData: JsonObject
    lateinit var comprehensiveAssessmentData: JsonObject
    /**
     * The exam's timeLimit from getExamTime, stored here and passed to DoExamActivity as "time".
     */
    var time: Int = 0

    override fun initClick() {
        tv_code_skill.setOnClickListener {
            // Fetches the section record by the plan id and passes its payload, which may be null,
            // to SkillExamDetailActivity. This tap needs none of the schedule fields.
            HttpManager.getByPlanAndStudentId(data.id).defaultScheduler().subscribe(object : ResultCommonSubscriber<ResultData<CheckoutSection>>(this) {
                override fun onSuccess(data: ResultData<CheckoutSection>?) {
                    startActivity<SkillExamDetailActivity>("data" to data?.data)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
        }

        tv_code_theory.setOnClickListener {
            // A tap before the schedule has loaded is ignored without any message.
            if (!::theoryData.isInitialized) return@setOnClickListener
            HttpManager.getExamTime(theoryData.optString("volumeId")).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                // Only the single-object response is used. For a list response the dialog is
                // closed and nothing opens.
                override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonObject?) {
                    val exam = Exam()
                    exam.volumeId = theoryData.optString("volumeId")
                    // Start and end come from the leading 11 characters of checkDate plus the
                    // startTime or endTime field. getTimeData builds the same strings, so the
                    // window used to enable the button matches the one given to the exam.
                    exam.startDate = "${theoryData.optString("checkDate")!!.substring(0, 11)} ${theoryData.optString("startTime")}"
                    exam.endDate = "${theoryData.optString("checkDate")!!.substring(0, 11)} ${theoryData.optString("endTime")}"
                    exam.remark = theoryData.optString("remark")
                    exam.volumeName = data!!.optString("title")
                    exam.name = "出科考核"
                    exam.completed = false
                    time = data.optInt("timeLimit")
                    // No answer sheet yet: register the exam start before opening it
                    if (this@CheckOutSectionExamDetailActivity.data.examAnswerId.isNullOrEmpty()) {
                        // Sends the volume id and the plan id. The "id" in the response's data
                        // object becomes the answer-sheet id for DoExamActivity, and no startDate
                        // is passed in this case.
                        HttpManager.saveExamStartInfo(theoryData.optString("volumeId"), this@CheckOutSectionExamDetailActivity.data.id).defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this@CheckOutSectionExamDetailActivity) {
                            override fun onSuccess(data: JsonObject?) {
                                if (data != null) {
                                    val s = data.optJsonObj("data")
                                    startActivity<DoExamActivity>("data" to exam, "time" to time, "id" to s.optString("id"))
                                    finish()
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }

                        })
                    } else {
                        // Resumes an existing answer sheet. The server's stored startDate is
                        // passed along so DoExamActivity gets the original start time.
                        HttpManager.getExam(this@CheckOutSectionExamDetailActivity.data.examAnswerId!!).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this@CheckOutSectionExamDetailActivity) {
                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                // The screen opens only for a non-null body. The dialog is closed
                                // either way.
                                data?.run {
                                    startActivity<DoExamActivity>("data" to exam, "time" to time,"startDate" to data.optString("startDate"), "id" to data.optString("id"))
                                    finish()
                                }
                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // An exact match on this server message clears the saved userId,
                                // opens MainActivity and then LoginActivity, and finishes the
                                // app-wide main activity reference. The same steps appear in the
                                // outer callback and in getTimeData.
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }

                        })
                    }
                    // This runs right after the nested request is sent, without waiting for it.
                    // The nested subscriber closes its own dialog.
                    dismissDialog()
                }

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

    /**
     * Loads the skill, theory and comprehensive-assessment parts of the plan. getTimeData is
     * started from this success callback because it reads skillData and theoryData. Calling it
     * sooner would hit uninitialized properties.
     */
    private fun getRangeData() {
        HttpManager.getRangeByPlanId(data.id).defaultScheduler().subscribe(object : ResultCommonSubscriber<ResultData<JsonObject>>(this) {
            override fun onSuccess(data: ResultData<JsonObject>?) {
                val json = data!!.data as JsonObject
                skillData = json["skill"] as JsonObject
                theoryData = json["theory"] as JsonObject
                comprehensiveAssessmentData = json["comprehensiveAssessment"] as JsonObject
                getTimeData()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

        })
    }

    /**
     * Compares against the server's clock rather than the device's. Its result only changes button
     * state, and it runs once per screen load.
     */
    internal fun getTimeData() {
        HttpManager.getNowTime().defaultScheduler().subscribe(object : ResultDataSubscriber<String>(this) {
            override fun isShowToast(): Boolean {
                return true
            }

            override fun onSuccess(i: Int, list: ArrayList<String>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: String?) {
                data?.apply {
                    // Inside apply, the receiver is the server time string, parsed with the same
                    // pattern as the window bounds.
                    val now = parserTime("yyyy-MM-dd HH:mm")
                    val theoryStartTime =
                            "${theoryData.optString("checkDate")!!.substring(0, 11)} ${theoryData.optString("startTime")}".parserTime("yyyy-MM-dd HH:mm")
                    val theoryEndTime = "${theoryData.optString("checkDate")!!.substring(0, 11)} ${theoryData.optString("endTime")}".parserTime("yyyy-MM-dd HH:mm")
                    val skillStartTime =
                            "${skillData.optString("checkDate")!!.substring(0, 11)} ${skillData.optString("startTime")}".parserTime("yyyy-MM-dd HH:mm")
                    val skillEndTime = "${skillData.optString("checkDate")!!.substring(0, 11)} ${skillData.optString("endTime")}".parserTime("yyyy-MM-dd HH:mm")
                    // Both bounds are inclusive. With a window from 09:00 to 11:00, a server time
                    // of 09:00 keeps the button enabled, while 11:05 makes theoryEndTime < now
                    // true and disables it with the mismatch text.
                    if (theoryStartTime > now || theoryEndTime < now) {
                        tv_code_theory.text = "考试时间不匹配"
                        tv_code_theory.isEnabled = false
                    }
                    // Skill is checked separately, so one button can be disabled while the other
                    // stays active.
                    if (skillStartTime > now || skillEndTime < now) {
                        tv_code_skill.text = "考试时间不匹配"
                        tv_code_skill.isEnabled = false
                    }
                }
                dismissDialog()
            }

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


    override fun setContentView(): Int {
        return R.layout.activity_checkout_section_exam_detail
    }

    override fun initView() {
        setTitle("考试详情")
        tv_exam_name.text = data.sectionName
        // Keeps the first 10 characters of checkoutDate, the yyyy-MM-dd part when the value starts
        // with that form. A null date leaves the field empty.
        tv_exam_time.text = data.checkoutDate?.substring(0, 10)
        tv_theory_name.text = data.theory
        tv_skill_name.text = data.skill
        tv_remark.text = data.remark
        // Starts the load chain: the schedule first, then the server time.
        getRangeData()
    }
}
