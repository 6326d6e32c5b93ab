/*
 * Collects a rotation-change request, where the user picks an original room and then a new room
 * through ChooseRoomActivity (request codes 1 and 2). onActivityResult stores the chosen ids and
 * fills the name and date views, and each pick must follow its prerequisite: the original room
 * before the new one, the start date before the end date. The new dates can be changed through
 * ChooseDateDialog. Submitting checks the fields in order and sends HttpManager.changeTurn. On
 * success the screen closes; on failure the button is re-enabled, and a session-expired reply
 * sends the user back to login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.guide.TurnGuide
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.RoomData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_change_turn.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ChangeTurnActivity : TransparentStatusBarActivity() {
    /**
     * originId, originRoomId and month come from the request-1 result and stay empty or zero until
     * an original room is picked.
     */
    var originId = ""
    var originRoomId = ""
    /**
     * month is only forwarded to the new-room picker, and it falls back to 0.0 when the result has
     * no "month" extra.
     */
    private var month: Double = 0.0
    /**
     * newId and newRoomId come from the request-2 result and are sent with the request.
     */
    var newId = ""
    var newRoomId = ""

    override fun setContentView(): Int {
        return R.layout.activity_change_turn
    }

    override fun initView() {
        // The guide appears whenever the stored "turn" flag is not true.
        if (!SPUtils.instance().getBoolean("turn"))
            TurnGuide().show(supportFragmentManager, "turn")
        title = "轮转调整申请"
        titleBar.addRightButton("我的申请", onClickListener = View.OnClickListener {
            startActivity<MyApplyActivity>()
        })
    }

    override fun initClick() {
        tv_origin.setOnClickListener {
            startActivityForResult<ChooseRoomActivity>(1)
        }
        tv_new.setOnClickListener {
            // originId is set only after an original room has been picked, so the new room cannot
            // be chosen before it.
            if (originId.isEmpty()) {
                myToast("请先选择原科室")
                return@setOnClickListener
            }
            // The original room's id (originId), room id (originRoomId) and month are passed so
            // ChooseRoomActivity can base the new-room choice on the original one.
            startActivityForResult<ChooseRoomActivity>(2, "id" to originId, "roomId" to originRoomId,"month" to month)

        }

        tv_new_start_time.setOnClickListener {
            val dialog = ChooseDateDialog()
            dialog.setCallback(object : ChooseDateDialog.Callback {
                override fun onOk(time: String) {
                    // Replaces the year and month markers with hyphens and drops the day marker,
                    // so the text has the same dash-separated form as the dates filled in from a
                    // room pick.
                    tv_new_start_time.text = time.replace("年", "-").replace("月", "-").replace("日", "")
                }
            })
            dialog.show(supportFragmentManager, "time")
        }
        tv_new_end_time.setOnClickListener {
            // An end date needs a start date, which is handed to the dialog as its "startTime"
            // argument.
            val time = tv_new_start_time.text
            if (time.isEmpty()) {
                myToast("请先选择开始时间")
                return@setOnClickListener
            }
            val dialog = ChooseDateDialog()
            var bundle = bundleOf(Pair("startTime", tv_new_start_time.text))
            dialog.arguments = bundle
            dialog.setCallback(object : ChooseDateDialog.Callback {
                override fun onOk(time: String) {
                    tv_new_end_time.text = time.replace("年", "-").replace("月", "-").replace("日", "")
                }
            })
            dialog.show(supportFragmentManager, "time")
        }
        tv_action.setOnClickListener {
            // The checks run in screen order, and the first empty field shows its toast and stops
            // the submit.
            val originDepartment = tv_origin.text.toString()
            if (originDepartment.isEmpty()) {
                myToast("请选择原科室")
                return@setOnClickListener
            }
            val newDepartment = tv_new.text.toString()
            if (newDepartment.isEmpty()) {
                myToast("请选择新科室")
                return@setOnClickListener
            }
            val newStartTime = tv_new_start_time.text.toString()
            if (newStartTime.isEmpty()) {
                myToast("请选择新开始时间")
                return@setOnClickListener
            }
            val newEndTime = tv_new_end_time.text.toString()
            if (newEndTime.isEmpty()) {
                myToast("请选择新结束时间")
                return@setOnClickListener
            }
            val content = et_content.text.toString()
            if (content.isEmpty()) {
                myToast("请填写申请原因")
                return@setOnClickListener
            }
            // Disabling the button blocks a repeat submit while the call runs. Only onError
            // re-enables it; after a success the activity finishes.
            tv_action.isEnabled = false
            // Every date gets " 00:00:00" appended. The original dates are not checked here,
            // because they are filled together with tv_origin by the request-1 result. The
            // hospital id is read from the stored "hos_id".
            HttpManager.changeTurn(
                    tv_origin_start_time.text.toString() + " 00:00:00",
                    tv_origin_end_time.text.toString() + " 00:00:00",
                    originId,
                    originRoomId,
                    SPUtils.instance().getString("hos_id"),
                    content,
                    tv_new_start_time.text.toString() + " 00:00:00",
                    tv_new_end_time.text.toString() + " 00:00:00",
                    newId, newRoomId
            )
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<RoomData>(this) {
                        // This list callback only dismisses the dialog and leaves the button
                        // disabled.
                        override fun onSuccess(code: Int, list: ArrayList<RoomData>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: RoomData?) {
                            myToast("申请提交成功")
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean {
                            return true
                        }

                        // The base handler runs first, then the button is re-enabled. If the
                        // message equals the server's login-expired text, the stored userId is
                        // removed, and MainActivity and then LoginActivity are started, so login
                        // opens above the main screen.
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            tv_action.isEnabled = true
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 is Activity.RESULT_OK. Request code 1 fills the original room, and every other code,
        // in practice 2, fills the new room.
        if (resultCode == -1 && data != null) {
            if (requestCode == 1) {
                tv_origin.text = data.getStringExtra("name")
                // substring(0, 10) keeps only the first ten characters, the date part of a time
                // such as "yyyy-MM-dd HH:mm:ss".
                tv_origin_start_time.text = data.getStringExtra("startTime").substring(0, 10)
                tv_origin_end_time.text = data.getStringExtra("endTime").substring(0, 10)
                originId = data.getStringExtra("id")
                originRoomId = data.getStringExtra("roomId")
                month = data.getDoubleExtra("month",0.0)
            } else {
                tv_new.text = data.getStringExtra("name")
                // A new-room pick overwrites any start or end date chosen earlier in the dialogs.
                tv_new_start_time.text = data.getStringExtra("startTime").substring(0, 10)
                tv_new_end_time.text = data.getStringExtra("endTime").substring(0, 10)
                newId = data.getStringExtra("id")
                newRoomId = data.getStringExtra("roomId")
            }
        }
    }
}
