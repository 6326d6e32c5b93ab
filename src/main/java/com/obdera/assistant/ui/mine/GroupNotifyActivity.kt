/*
 * Lets the user compose a titled group message, choose recipients and send it after confirming.
 * The shared `student` list is filled from ChooseStudentActivity's result (request code 1) and
 * cleared after a successful send. checkForm enables tv_action only when the title, the message
 * and the recipient list are all non-empty; the two text watchers and the result handler each call
 * it. Sending goes through a TipDialog confirmation, then HttpManager.sendMsg, and on success the
 * whole form is reset.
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
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseStudentActivity
import kotlinx.android.synthetic.main.activity_group_notify.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GroupNotifyActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_group_notify

    /**
     * Recipient list shared by the chooser launch, checkForm, the send call and onActivityResult,
     * which replaces its contents rather than appending to them.
     */
    val student = arrayListOf<Student>()

    override fun initView() {
        setTitle("群发消息")
        // Both fields re-run checkForm after every edit, so the send button follows the current
        // form state.
        et_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_msg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkForm()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun checkForm() {
        val msg = et_msg.text.toString()
        val title = et_title.text.toString()
        // For example, with title "A", message "B" and no recipients chosen, the button stays
        // disabled.
        tv_action.isEnabled = msg.isNotEmpty() && title.isNotEmpty() && student.isNotEmpty()
    }

    override fun initClick() {
        tv_receiver.setOnClickListener {
            // Request code 1 must match the branch in onActivityResult; the current list is passed
            // under "data" along with type 2.
            startActivityForResult<ChooseStudentActivity>(1, "data" to student, "type" to 2)
        }
        tv_action.setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认发送消息？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // Recipients are sent as comma-joined staffId values, so ids s1 and s2 become
                    // "s1,s2"; the arguments go in the order ids, message, title.
                    HttpManager.sendMsg(student.joinToString(",") { it.staffId }, et_msg.text.toString(),et_title.text.toString())
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonNull>(this@GroupNotifyActivity) {
                                override fun onSuccess(msg: String, data: JsonNull?) {
                                    myToast("发送成功")
                                    // Clearing the fields fires the text watchers, which call
                                    // checkForm again; the explicit disable below gives the same
                                    // result.
                                    student.clear()
                                    tv_receiver.text = ""
                                    et_msg.setText("")
                                    et_title.setText("")
                                    tv_action.isEnabled = false
                                    dismissDialog()
                                }

                                // The list-shaped success only closes the loading dialog and
                                // leaves the form unchanged.
                                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    // Runs the base error handling before closing the dialog.
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Session expired: clear the stored user and go back to login
                                    if (msg == "未登录或登录失效") {
                                        // Removes the stored userId, then starts MainActivity and
                                        // after it LoginActivity, so login ends up on top; the
                                        // instance held in HuachuangApp.mainActivity is finished
                                        // if it is set.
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
            dialog.show(supportFragmentManager, "commit")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result or one without data is ignored, and the previous recipients are kept.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    val result = data.getSerializableExtra("data") as ArrayList<Student>
                    student.clear()
                    student.addAll(result)
                    // The label depends on the role: DeptManager shows studentName and any other
                    // role shows staffName, so two picks display as "A,B".
                    tv_receiver.text = result.joinToString(",") { if (HuachuangApp.role == "DeptManager") it.studentName else it.staffName }
                    checkForm()
                }
            }
        }
    }
}
