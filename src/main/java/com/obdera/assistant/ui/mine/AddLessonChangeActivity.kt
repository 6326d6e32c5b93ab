/*
 * Collects a lesson-change request and submits it. The user picks the original course and a new
 * teacher on two child screens. A new date and start and end times come from dialogs, and the new
 * place and reason are typed in. onActivityResult fills originCourse, teacherId and majorId, which
 * the submit handler reads. The handler checks each field and stops at the first gap with a toast;
 * once TipDialog is confirmed, it sends HttpManager.changeLesson. Success returns RESULT_OK and
 * closes the screen, while a session-expired message clears the stored user id and routes to
 * login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseTimeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_lesson_change.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddLessonChangeActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_add_lesson_change

    override fun initView() {
        title = "调课申请"
    }

    /**
     * Set only by a request-code-1 result, so it stays null until a course is chosen, and
     * submission is refused while it is null.
     */
    private var originCourse: Course? = null
    /**
     * teacherId and majorId are set together by a request-code-2 result; only teacherId is checked
     * before submitting, while majorId is passed through to the request as it stands.
     */
    private var teacherId: String = ""
    private var majorId: String = ""

    override fun initClick() {

        tv_name.setOnClickListener {
            // Request code 1 must match the first branch in onActivityResult, and request code 2
            // below must match the second.
            startActivityForResult<ChooseLessonActivity>(1)
        }

        tv_new_teacher.setOnClickListener {
            startActivityForResult<ChooseNewTeacherActivity>(2)
        }

        tv_new_date.setOnClickListener {
            val dialog = ChooseDateDialog()
            dialog.setCallback(object : ChooseDateDialog.Callback {
                override fun onOk(s: String) {
                    // The dialog's string is shown unchanged; it is only reformatted when the form
                    // is submitted.
                    tv_new_date.text = s
                }
            })
            dialog.show(supportFragmentManager, "date")
        }

        tv_new_start.setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.setCallback(object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    tv_new_start.text = s
                }
            })
            dialog.show(supportFragmentManager, "start")
        }

        tv_new_end.setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.setCallback(object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    tv_new_end.text = s
                }
            })
            dialog.show(supportFragmentManager, "end")
        }

        tv_action.setOnClickListener {

            // Checks follow the form's order, and each failure toasts and returns before the
            // confirmation dialog is built.
            if (originCourse == null) {
                myToast("请选择原课程")
                return@setOnClickListener
            }

            if (teacherId.isEmpty()) {
                myToast("请选择新授课老师")
                return@setOnClickListener
            }

            // Turn the displayed "年/月/日" date into a dash-separated one
            val newDate = tv_new_date.text.toString().replace("年", "-").replace("月", "-").replace("日", "")
            // An unset label stays empty after the replacements, so this check still catches a
            // missing date; text shaped like "X年Y月Z日" becomes "X-Y-Z".
            if (newDate.isEmpty()) {
                myToast("请选择新上课日期")
                return@setOnClickListener
            }

            val newStartTime = tv_new_start.text.toString()
            if (newStartTime.isEmpty()) {
                myToast("请选择新授课开始时间")
                return@setOnClickListener
            }

            val newEndTime = tv_new_end.text.toString()
            if (newEndTime.isEmpty()) {
                myToast("请选择新授课结束时间")
                return@setOnClickListener
            }

            val place = et_new_add.text.toString()
            if (place.isEmpty()) {
                myToast("请填写新授课地址")
                return@setOnClickListener
            }

            val reason = et_reason.text.toString()
            if (reason.isEmpty()) {
                myToast("请填写调课原因")
                return@setOnClickListener
            }


            TipDialog().also { dialog ->
                dialog.arguments = bundleOf("msg" to "是否确认提交调课申请？")
                dialog.setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Note the argument order: start time comes before date, then end time,
                        // reason, place, teacher and major.
                        HttpManager.changeLesson(originCourse!!.id!!, newStartTime, newDate, newEndTime, reason, place, teacherId, majorId)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonNull>(this@AddLessonChangeActivity) {
                                // A list-shaped success only closes the loading dialog, without a
                                // toast, a result or closing the screen.
                                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                    dismissDialog()
                                }

                                override fun onSuccess(msg: String?, data: JsonNull?) {
                                    myToast("提交成功")
                                    // RESULT_OK tells the screen that launched this one that a
                                    // request was submitted.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Session expired: clear the user and go back to login
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        // MainActivity is started first so that LoginActivity sits
                                        // above it; then the activity held in
                                        // HuachuangApp.mainActivity, if any, is finished.
                                        this@AddLessonChangeActivity.startActivity<MainActivity>()
                                        this@AddLessonChangeActivity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {

                    }
                })
                dialog.show(supportFragmentManager, "commit")
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled chooser or a result without data is ignored, so the previous selection
        // stays.
        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            1 -> {
                // Expects the course chooser to put a Course under the "data" extra.
                originCourse = data.getSerializableExtra("data") as Course
                tv_name.text = originCourse?.courseName
                tv_origin_date.text = originCourse?.scheduleDate
                tv_origin_start.text = originCourse?.fromTime
                tv_origin_end.text = originCourse?.toTime
                tv_origin_add.text = originCourse?.place
                // A missing secretary name shows a dash placeholder instead of an empty label.
                tv_secreter.text = originCourse?.secretaryName ?: "——"
            }

            2 -> {
                tv_new_teacher.text = data.getStringExtra("name")
                // teacherId is what allows submission, and majorId is only forwarded to the
                // request.
                teacherId = data.getStringExtra("id")
                majorId = data.getStringExtra("majorId")
            }

        }

    }

}
