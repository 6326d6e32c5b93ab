/*
 * Collects a new task's name, type, start and end time, description and receiving students, then
 * submits them to the server after a confirmation dialog. The type and the students come back from
 * TaskTypeActivity and ChooseStudentActivity through onActivityResult, which stores them in typeId
 * and student and shows their labels. The times come from date dialogs that write straight into
 * the text views. The submit handler checks every field in order and stops at the first empty one
 * with a toast, then calls HttpManager.createTask and finishes with RESULT_OK on success. A
 * login-expired error clears the stored userId and routes to the login screen.
 */
package com.obdera.assistant.ui.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_add_task.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 描述 添加任务
 */
class AddTaskActivity : TransparentStatusBarActivity() {

    /**
     * Id of the chosen task type, set only by the result of request code 1. On submit, the visible
     * tv_type label is checked for emptiness, not this value.
     */
    var typeId = ""
    /**
     * Students who will receive the task. The list is replaced wholesale on each picker result and
     * passed back to the picker so it can show the current choice.
     */
    val student = ArrayList<Student>()

    override fun setContentView() = R.layout.activity_add_task

    override fun initView() {
        setTitle("添加任务")
    }

    override fun initClick() {
        tv_type.setOnClickListener {
            // Request code 1 is matched in onActivityResult to read the type id and name.
            startActivityForResult<TaskTypeActivity>(1)
        }

        tv_start_time.setOnClickListener {
            ChooseDateRangeDialog().apply {
                arguments = bundleOf("hasDuration" to false)
                setCallback(object : ChooseDateRangeDialog.Callback {
                    // The chosen text is written unchanged to tv_start_time and is later sent
                    // as-is as the start time.
                    override fun onOk(s: String) {
                        this@AddTaskActivity.tv_start_time.text = s
                    }
                })
            }.show(supportFragmentManager, "start")
        }

        tv_end_time.setOnClickListener {
            // An end date needs a start time, because the start text is handed to the date dialog
            // as startTime.
            if (tv_start_time.text.isEmpty()) myToast("请选择开始时间")
            else ChooseDateDialog().apply {
                arguments = bundleOf("startTime" to this@AddTaskActivity.tv_start_time.text.toString())
                setCallback(object : ChooseDateDialog.Callback {
                    override fun onOk(s: String) {
                        // The year and month markers become dashes and the day marker is dropped,
                        // so Y年M月D日 becomes Y-M-D.
                        this@AddTaskActivity.tv_end_time.text = s.replace("年", "-").replace("月", "-").replace("日", "")
                    }
                })
            }.show(supportFragmentManager, "end")
        }

        tv_student.setOnClickListener {
            // Request code 2 sends the current list under "data", and the picker returns the new
            // list under the same key.
            startActivityForResult<ChooseStudentActivity>(2, "data" to student)
        }

        tv_action.setOnClickListener {
            // Fields are checked in screen order and only the first missing one is reported.
            // Nothing is sent until all of them pass, including at least one chosen student.
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                myToast("请填写任务名称")
                return@setOnClickListener
            }
            if (tv_type.text.isEmpty()) {
                myToast("请选择任务类型")
                return@setOnClickListener
            }
            if (tv_start_time.text.isEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            if (tv_end_time.text.isEmpty()) {
                myToast("请选择结束时间")
                return@setOnClickListener
            }
            val description = et_description.text.toString()
            if (description.isEmpty()) {
                myToast("请填写任务描述")
                return@setOnClickListener
            }
            if (student.isEmpty()) {
                myToast("请选择接收学生")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认创建该任务？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // The request is built only when the user confirms. The name and
                        // description were captured on the tap, while both times are read from the
                        // views at confirm time.
                        val params = HttpManager.createTask(
                            name, typeId, description,
                            this@AddTaskActivity.tv_start_time.text.toString(),
                            this@AddTaskActivity.tv_end_time.text.toString(), student
                        )
                        params
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonObject>(this@AddTaskActivity) {
                                override fun isShowToast() = true

                                // A list-shaped result only dismisses the progress dialog, and the
                                // activity stays open.
                                override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                                    this@AddTaskActivity.dismissDialog()
                                }

                                override fun onSuccess(msg: String, data: JsonObject?) {
                                    this@AddTaskActivity.myToast("任务添加成功")
                                    this@AddTaskActivity.setResult(Activity.RESULT_OK)
                                    this@AddTaskActivity.finish()
                                    this@AddTaskActivity.dismissDialog()
                                }

                                // After the base handling, a session-expired message clears the
                                // saved userId, opens MainActivity with LoginActivity on top, and
                                // finishes the activity held in HuachuangApp.mainActivity.
                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    this@AddTaskActivity.dismissDialog()
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        this@AddTaskActivity.startActivity<MainActivity>()
                                        this@AddTaskActivity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {
                    }
                })
            }.show(supportFragmentManager, "add")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are ignored, so the previous choice is kept.
        if (resultCode == RESULT_OK && data != null) {
            // Any request code other than 1 is treated as the student list from request code 2.
            if (requestCode == 1) {
                typeId = data.getStringExtra("id")
                tv_type.text = data.getStringExtra("name")
            } else {
                @Suppress("UNCHECKED_CAST")
                val data = data.getSerializableExtra("data") as ArrayList<Student>
                student.clear()
                student.addAll(data)
                val builder = StringBuilder()
                // Names are joined with a trailing separator: students A and B give A、B、, which is
                // trimmed below to A、B. An empty list leaves the label empty.
                data.forEach { builder.append(it.studentName + "、") }
                // drop the trailing separator, if any student was chosen
                tv_student.text = if (builder.isNotEmpty()) builder.deleteCharAt(builder.lastIndex) else builder
            }
        }
    }
}
