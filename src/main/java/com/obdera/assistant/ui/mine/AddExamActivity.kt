/*
 * Collects an exam arrangement and submits it as one request. The arrangement has a paper picked
 * on another screen, a name, a pass line, start and end times and a set of students. Paper and
 * student picks come back through onActivityResult under request codes 1 and 2, times come from
 * date-time dialogs, and edits to the name and pass line reach checkForm through the TextWatcher
 * callbacks. paperId and the student list are shared between those result handlers and the submit
 * call. Confirming in a tip dialog sends the request, and on success the screen returns RESULT_OK
 * and finishes.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateTimeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseStudentActivity

import kotlinx.android.synthetic.main.activity_add_exam.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddExamActivity : TransparentStatusBarActivity(), TextWatcher {
    //试卷id
    private var paperId = ""
    //学生
    private val student = ArrayList<Student>()

    override fun setContentView(): Int = R.layout.activity_add_exam

    override fun initView() {
        title = "安排考试"
        et_name.addTextChangedListener(this)
        et_pass_line.addTextChangedListener(this)
    }

    override fun initClick() {
        tv_paper.setOnClickListener {
            startActivityForResult<PaperListActivity>(1)
        }

        tv_start_time.setOnClickListener {
            val dialog = ChooseDateTimeDialog()
            dialog.callback = object : ChooseDateTimeDialog.Callback {
                override fun onOk(s: String) {
                    // Rewrites the dialog's Chinese date markers: 年 and 月 become "-", 日 becomes a
                    // space, 时 becomes ":" and 分 is dropped, giving a year-month-day hour:minute
                    // text.
                    tv_start_time.text = s.replace("年", "-")
                        .replace("月", "-")
                        .replace("日", " ")
                        .replace("时", ":")
                        .replace("分", "")
                    // Changing the start clears the end time, so the end must be picked again, and
                    // checkForm disables submitting until it is.
                    tv_end_time.text = ""
                    checkForm()
                }
            }
            dialog.show(supportFragmentManager, "start")
        }

        tv_end_time.setOnClickListener {
            val startTime = tv_start_time.text
            // The end time can only be picked once a start time exists, and that start text is
            // passed to the dialog under "startTime".
            if (startTime.isEmpty()) {
                myToast("请先选择开始时间")
            } else {
                val dialog = ChooseDateTimeDialog()
                dialog.arguments = bundleOf("startTime" to tv_start_time.text)
                dialog.callback = object : ChooseDateTimeDialog.Callback {
                    override fun onOk(s: String) {
                        tv_end_time.text = s.replace("年", "-")
                            .replace("月", "-")
                            .replace("日", " ")
                            .replace("时", ":")
                            .replace("分", "")
                        checkForm()
                    }
                }
                dialog.show(supportFragmentManager, "start")
            }
        }

        tv_student.setOnClickListener {
            // Request code 2 is matched by the student branch in onActivityResult.
            startActivityForResult<ChooseStudentActivity>(2 , "data" to student , "type" to 1)
        }

        tv_action.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认提交考试安排？")
                callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        HttpManager.createPlanAndUser(paperId,this@AddExamActivity.et_name.text.toString(),this@AddExamActivity.et_pass_line.text.toString().toDouble(),this@AddExamActivity.tv_start_time.text.toString(),this@AddExamActivity.tv_end_time.text.toString(),student,this@AddExamActivity.et_remark.text.toString())
                            .defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this@AddExamActivity){
                                // The list form of success only dismisses the loading dialog and
                                // leaves the screen open.
                                override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
                                    this@AddExamActivity.dismissDialog()
                                }

                                override fun onSuccess(code: String?, data: JsonNull?) {
                                    // Tells the caller an exam plan was created.
                                    setResult(Activity.RESULT_OK)
                                    // setResult comes before finish, so the caller receives
                                    // RESULT_OK.
                                    finish()
                                    this@AddExamActivity.dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    this@AddExamActivity.dismissDialog()
                                    //登录失效时清除用户并重新登录
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        this@AddExamActivity.startActivity<MainActivity>()
                                        this@AddExamActivity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {
                    }
                }
            }.show(supportFragmentManager, "add")
        }
    }

    /**
     * The pass line is parsed first, and any exception disables the button. For example, an empty
     * or non-numeric value such as "abc" fails the parse. Otherwise the button needs a paper id, a
     * name and both times, but no students.
     */
    private fun checkForm(){
        try {
            et_pass_line.text.toString().toDouble()
            tv_action.isEnabled = paperId.isNotEmpty() && et_name.text.isNotEmpty() && tv_start_time.text.isNotEmpty() && tv_end_time.text.isNotEmpty()
        } catch (e: Exception) {
            tv_action.isEnabled = false
        }
    }

    /**
     * The name and pass line fields share this watcher, so an edit to either one rechecks the
     * form.
     */
    override fun afterTextChanged(s: Editable?) {
        checkForm()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick, or one with no data, leaves the current paper and students unchanged.
        if(resultCode == Activity.RESULT_OK && data != null){
            when (requestCode) {
                1 -> {
                    tv_paper.text = data.getStringExtra("name")
                    paperId = data.getStringExtra("id")
                    checkForm()

                }
                2 -> {
                    val data = data.getSerializableExtra("data") as ArrayList<Student>
                    student.clear()
                    student.addAll(data)
                    // The chosen students' names are joined with commas, so picking two students
                    // shows "A,B".
                    tv_student.text = data.joinToString(","){
                        it.name
                    }
                    checkForm()
                }
            }
        }
    }
}
