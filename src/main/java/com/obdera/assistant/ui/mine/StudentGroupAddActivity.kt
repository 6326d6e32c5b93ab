/*
 * Builds a form that creates or edits a student group. In edit mode, initView fills the fields
 * from a SectionGroup passed in the intent. The teacher and student fields are then updated from
 * the results of two picker screens, matched by request codes 1 and 2. The finish button validates
 * with checkForm, asks for confirmation in a TipDialog and posts the group through
 * HttpManager.addStudentGroup. The fields teacherId, id and studentList carry the state shared
 * between the picker results and that submit call.
 */
package com.obdera.assistant.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SectionGroup
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseGroupStudentActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity

import kotlinx.android.synthetic.main.activity_student_group_add.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StudentGroupAddActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily from the intent; the value "edit" makes initView prefill the form, and the value
     * is also forwarded to the student picker.
     */
    private val type: String? by lazy { intent.getStringExtra("type") }
    private var data: SectionGroup = SectionGroup()
    /**
     * In edit mode this is the same list object as data.member, because the cast in initView does
     * not copy, so picker results written here also change data.member.
     */
    var studentList: ArrayList<Student> = arrayListOf()
    var teacherId: String = ""
    /**
     * Keeps its initial value unless initView loads an existing group.
     */
    var id: String = ""


    override fun initClick() {
        tv_teacher.setOnClickListener {
            // Request code 1 picks the teacher; the chosen id and name come back through
            // onActivityResult.
            startActivityForResult<ChooseTeacherActivity>(1, "sectionId" to "")
        }
        tv_student_choose.setOnClickListener {
            // Request code 2 passes the current selection to the picker so it can start from it.
            startActivityForResult<ChooseGroupStudentActivity>(2, "data" to studentList, "type" to type)
        }
        tv_finish.setOnClickListener {
            if (checkForm()) {
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "确定保存吗？")
                dialog.setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Sends id, the typed name, teacherId and studentList as they stand when
                        // OK is tapped.
                        HttpManager.addStudentGroup(id, et_name.text.toString(), teacherId, studentList).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this@StudentGroupAddActivity) {
                            override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                dismissDialog()
                            }

                            override fun onSuccess(msg: String?, jn: JsonNull?) {
                                // Reports success to the caller before closing the screen.
                                setResult(Activity.RESULT_OK)
                                finish()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // When the message matches the session-expired text, the stored
                                // userId is removed, MainActivity is started and then
                                // LoginActivity on top of it, and the app-wide main activity
                                // reference is finished.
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
                })
                dialog.show(supportFragmentManager, "commit")

            }
        }
    }

    override fun initView() {

        setTitle("学生分组")
        if (type == "edit") {
            // The data extra must be present in edit mode, otherwise this cast throws.
            data = intent.getSerializableExtra("data") as SectionGroup
            studentList = data.member as ArrayList<Student>
            id = data.id
            teacherId = data.teacherId
            tv_teacher.text = data.teacherName
            tv_student_choose.text = "${data.member.size}人"
            et_name.text = Editable.Factory.getInstance().newEditable(data.groupName)
            tv_student.text = Editable.Factory.getInstance().newEditable(data.member.joinToString(",") { it.studentName })
        }
    }

    override fun setContentView(): Int = R.layout.activity_student_group_add

    fun checkForm(): Boolean {
        // All three checks run without returning early, so each missing field shows its own toast;
        // for example, an empty name and no teacher show two toasts and return false.
        var result = true
        var name = et_name.text.toString()
        // The teacher is checked by its label text, not by teacherId.
        var teacher = tv_teacher.text.toString()
        if (name.isEmpty()) {
            result = false
            myToast("请输入名称")
        }
        if (teacher.isEmpty()) {
            result = false
            myToast("请选择老师")
        }
        // Fails only when both lists are empty; in edit mode they are one list.
        if (studentList.isNullOrEmpty() && data.member.isNullOrEmpty()) {
            myToast("请选择学生")
            result = false
        }
        return result
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker leaves the form state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (data == null) return
                    teacherId = data.getStringExtra("id")
                    tv_teacher.text = data.getStringExtra("name")
                }
                2 -> {
                    if (data == null) return
                    val list = data.getSerializableExtra("data") as ArrayList<Student>
                    // The list is refilled in place rather than reassigned, so studentList keeps
                    // the same object. For example, picking three students sets the label to "3人"
                    // and lists their names separated by commas.
                    studentList.clear()
                    studentList.addAll(list)
                    tv_student_choose.text = "${list.size}人"
                    tv_student.text = Editable.Factory.getInstance().newEditable(list.joinToString(",") {
                        // A null or empty name becomes an empty entry between commas.
                        if (!it.studentName.isNullOrEmpty()) it.studentName else ""
                    })
                }
            }
        }
    }
}
