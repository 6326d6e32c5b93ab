/*
 * Shows one student's profile, fetched by the id passed in the intent, and links out to calling,
 * study progress, turn scheduling and chat screens. initView sets which controls are visible from
 * an intent flag and the app's role, then calls getData. getData's success handler fills the views
 * and stores the Student that the phone, progress and reset-password actions read. Both network
 * calls handle errors the same way: on the session-expired message they clear the saved userId and
 * open the login screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.TurnScheduleActivity

import kotlinx.android.synthetic.main.activity_user_info_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * 功能描述： 学员信息页面
 */
class StudentDetailActivity :TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_user_info_detail

    /**
     * Defaults to false when the extra is absent; its only effect is whether tv_turn and its
     * divider are made visible in initView.
     */
    private val turnShow by lazy {
        intent.getBooleanExtra("turnShow",false)
    }
    /**
     * Read lazily from "studentId" and passed unchanged to studentDetail and to the progress, turn
     * and chat screens; it is null if the extra was not supplied.
     */
    private val id by lazy {
        intent.getStringExtra("studentId")
    }
    /**
     * Stays null until getData succeeds with non-null data, so every action that reads it does
     * nothing before then.
     */
    private var student: Student?=null

    override fun initClick() {
        tv_phone.setOnClickListener { callPhone(student?.mobile)  }
        // Needs the loaded student for staffId and sectionId, so a tap before loading finishes is
        // ignored.
        tv_progress.setOnClickListener {
            student?.let {
                startActivity<StudyProgressActivity>("studentId" to id,
                        "staffId" to it.staffId,"sectionId" to it.sectionId)
            }
        }
        // Turn and chat need only the intent id; chat sends empty strings for name and avatar if
        // the student has not loaded yet.
        tv_turn.setOnClickListener {
            startActivity<TurnScheduleActivity>("studentId" to id)
        }

        tv_chat.setOnClickListener {
            startActivity<ChatActivity>("receiverId" to id,
                    "receiverName" to (student?.studentName ?: ""),
                    "avatar" to (student?.avator ?: ""))
        }
    }

    private fun resetPassword(){
        // Only reachable after the user confirms the dialog; student is set by getData, so tapping
        // before the detail has loaded does nothing.
        val current = student ?: return
        // The reset is keyed on the student's staffId, not on the studentId from the intent.
        HttpManager.resetPassword(current.staffId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(this) {
                    override fun onSuccess(msg: String?, data: String?) {
                        myToast(msg ?: "密码重置成功！")
                        dismissDialog()
                    }
                    // The list form of the callback only dismisses the loading dialog; only the
                    // single-value form shows a message.
                    override fun onSuccess(code: Int, list: java.util.ArrayList<String>) {
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Session expiry is detected by an exact match on the message text. userId
                        // is removed, then MainActivity and LoginActivity are started in that
                        // order so login ends up on top. Finally, whatever
                        // HuachuangApp.mainActivity references, if anything, is finished.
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
        setTitle("学员信息")

        if(turnShow){
            tv_turn.visible()
            line_turn.visible()
        }
        // Any non-student user gets the chat entry; the reset-password button is added only when
        // the role equals "DeptManager" exactly.
        if(!HuachuangApp.isStudent){
            tv_chat.visible()
            if(HuachuangApp.role=="DeptManager"){
                titleBar.addRightButton("重置密码") {
                    TipDialog().apply {
                        arguments = bundleOf("msg" to "确认重置密码？")
                        setCallback(object : TipDialog.OnClickCallback {
                            // Confirming runs the reset; cancelling just closes the dialog with no
                            // request.
                            override fun onOk() {
                                resetPassword()
                            }

                            override fun onCancel() {

                            }
                        })
                    }.show(supportFragmentManager, "commit")
                }
            }
        }

        // Runs after the visibility setup, so the layout is final before the data arrives.
        getData()
    }

    private fun getData(){
        HttpManager.studentDetail(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Student>(this) {
                    override fun onSuccess(msg: String?, data: Student?) {
                        data?.run {
                            student=this
                            // The avatar address is HuachuangApp.path with the avator value
                            // appended directly, with no separator added.
                            iv_head.setImageURI(HuachuangApp.path + avator)
                            tv_name.text = studentName
                            // take(1) keeps only the first character, so "Female" shows as "F"; a
                            // null genderName stays null.
                            tv_sex.text = genderName?.take(1)
                            tv_edu.text = academicName
                            tv_major.text = majorName
                            tv_degree.text = degreeName
                            tv_hospital.text = hospitalName
                            tv_position.text = positionName
                            tv_title.text = titleName
                            tv_num.text = serialNo
                            tv_type.text = sourceName
                            tv_office.text = sectionName
                            tv_phone.text = mobile
                            tv_year.text = year
                        }
                        dismissDialog()
                    }
                    override fun onSuccess(code: Int, list: java.util.ArrayList<Student>) {
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Same expired-session handling as in resetPassword, so either request can
                        // send the user back to login.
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
