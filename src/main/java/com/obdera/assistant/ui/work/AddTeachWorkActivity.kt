/*
 * Collects and submits one clinical teaching record. Room, teacher and student type come back from
 * picker activities through onActivityResult and are held as ids in the fields. The dates come
 * from dialogs and are held only as the text of their views. A room must be chosen before a
 * teacher, and a start date before an end date. Submitting runs the checks in order, asks for
 * confirmation, posts the form with HttpManager.commitTeach, and on success finishes with
 * RESULT_OK.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_teach.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 添加临床带教工作
 */
class AddTeachWorkActivity : TransparentStatusBarActivity() {
    /**
     * The four ids start empty, which the click handlers read as not yet chosen; only
     * onActivityResult fills them.
     */
    private var sectionId: String = ""
    private var transferId: String = ""
    private var teacherId: String = ""
    private var typeId: String = ""
    override fun setContentView(): Int {
        return R.layout.activity_add_teach
    }

    override fun initView() {
        setTitle("临床带教")


    }

    override fun initClick() {
        tv_room.setOnClickListener {
            // Request code 1 is matched in onActivityResult, which reads name, id and roomId from
            // the returned intent.
            startActivityForResult<ChooseRoomActivity>(1, "type" to 1)
        }
        tv_teacher.setOnClickListener {
            // The teacher picker is given sectionId, so it cannot be opened until a room result
            // has set it.
            if (sectionId.isNullOrEmpty()) {
                myToast("请选择轮转科室")
            } else
                startActivityForResult<ChooseTeacherActivity>(2, "sectionId" to sectionId)

        }
        tv_type.setOnClickListener {
            startActivityForResult<ChooseCommonTypeActivity>(3, "type" to "StudentType")
        }
        tv_start_date.setOnClickListener {
            ChooseDateRangeDialog().apply {
                // The range dialog is told not to use a duration; only its single date string is
                // used, written straight into the start view.
                arguments = bundleOf("hasDuration" to false)
                callback = object : ChooseDateRangeDialog.Callback {
                    override fun onOk(date: String) {
                        this@AddTeachWorkActivity.tv_start_date.text = date
                        this@AddTeachWorkActivity.tv_end_date.text = ""
                    }
                }
                show(supportFragmentManager, "start")
            }

        }
        tv_end_date.setOnClickListener {
            // The end date needs the start date, whose text is passed as startTime to the date
            // dialog.
            if (tv_start_date.text.isNullOrEmpty()) {
                myToast("请选择开始时间")
            } else
                ChooseDateDialog().apply {
                    arguments = bundleOf("startTime" to this@AddTeachWorkActivity.tv_start_date.text.toString())
                    callback = object : ChooseDateDialog.Callback {
                        override fun onOk(date: String) {
                            // Turns a date written with the 年, 月 and 日 characters into a
                            // hyphenated form, so that Y年M月D日 becomes Y-M-D.
                            this@AddTeachWorkActivity.tv_end_date.text = date.replace("年", "-").replace("月", "-").replace("日", "")
                        }
                    }
                    show(supportFragmentManager, "end")
                }
        }
        tv_action.setOnClickListener {
            if (sectionId.isNullOrEmpty()) {
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            if (teacherId.isNullOrEmpty()) {
                myToast("请选择带教老师")
                return@setOnClickListener
            }
            if (typeId.isNullOrEmpty()) {
                myToast("请选择学员类型")
                return@setOnClickListener
            }

            // The count is read from the text field on each submit and is not kept in a field.
            val count = et_count.text.toString()
            if (count.isNullOrEmpty() || count.toIntOrNull() == null) {
                myToast("请填写带教人数")
                return@setOnClickListener
            }
            // Zero is turned away here as a separate case from an empty field.
            if (count.toInt() == 0) {
                myToast("带教人数不能为0")
                return@setOnClickListener
            }
            // The dates are checked through their view text, because they have no backing fields.
            if (tv_start_date.text.isNullOrEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }

            if (tv_end_date.text.isNullOrEmpty()) {
                myToast("请选择结束时间")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否提交临床带教？")
                callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        this@AddTeachWorkActivity.showDialog()
                        val baseActivity: BaseActivity = this@AddTeachWorkActivity
                        // Both dates get " 00:00:00" appended, so the start and the end are each
                        // sent as midnight of their day. transferId is sent even though no check
                        // above requires it.
                        HttpManager.commitTeach(
                            transferId, sectionId, teacherId, typeId,
                            count.toInt(), "${this@AddTeachWorkActivity.tv_start_date.text} 00:00:00", "${this@AddTeachWorkActivity.tv_end_date.text} 00:00:00", this@AddTeachWorkActivity.et_note.text.toString()
                        ).defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<String>(baseActivity) {
                                // This list-style callback only hides the progress dialog.
                                override fun onSuccess(code: Int, list: ArrayList<String>) {
                                    baseActivity.dismissDialog()
                                }

                                // Closes the screen with RESULT_OK, which tells the calling
                                // activity that a record was added.
                                override fun onSuccess(msg: String?, data: String?) {
                                    this@AddTeachWorkActivity.dismissDialog()
                                    this@AddTeachWorkActivity.myToast("提交成功")
                                    this@AddTeachWorkActivity.setResult(Activity.RESULT_OK)
                                    this@AddTeachWorkActivity.finish()
                                    baseActivity.dismissDialog()
                                }

                                // Returning true allows the subscriber to show error messages
                                // itself. This is why onError adds no toast of its own.
                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    this@AddTeachWorkActivity.dismissDialog()
                                    baseActivity.dismissDialog()
                                    // session expired: clear the user and go back to login
                                    if (msg == "未登录或登录失效") {
                                        // The stored userId is cleared. MainActivity is started
                                        // and then LoginActivity, so the login screen ends up on
                                        // top. The activity held in HuachuangApp.mainActivity is
                                        // then finished.
                                        SPUtils.instance().remove("userId").apply()
                                        baseActivity.startActivity<MainActivity>()
                                        baseActivity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {
                    }
                }
                show(supportFragmentManager, "tip")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a missing intent leaves every field as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    tv_room.text = data.getStringExtra("name")
                    transferId = data.getStringExtra("id")
                    sectionId = data.getStringExtra("roomId")
                    // A new room makes the earlier teacher invalid, so the teacher's id and label
                    // are cleared and must be picked again.
                    teacherId = ""
                    tv_teacher.text = ""
                }
                2 -> {
                    tv_teacher.text = data.getStringExtra("name")
                    // Only the teacher changes here; the room and its section stay as they were.
                    teacherId = data.getStringExtra("id")
                }
                3 -> {
                    tv_type.text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                }
            }
        }
    }
}
