/*
 * Submits a department exit application for the record passed in as "data", showing its section
 * name and a remark field. The action button opens a TipDialog, and only its onOk sends
 * HttpManager.outRoom. On success the activity shows a toast, sets RESULT_OK and finishes, so
 * OutInRoomActivity reloads its list. A failure whose message equals the login-failure text clears
 * the stored userId and routes to login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * 申请出科
 */
class OutRoomActivity:TransparentStatusBarActivity(){

    /**
     * The caller must put an OutInRoom under "data"; the cast runs on first access in initView and
     * fails there if the extra is absent.
     */
    private val data by lazy { intent.getSerializableExtra("data") as OutInRoom}

    override fun initView() {
        title="申请出科"

        val tvSection=findViewById<TextView>(R.id.tv_section)
        tvSection.text=data.sectionName
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            TipDialog().apply {
                arguments= bundleOf("msg" to "是否确认申请出科？")
                setCallback(object :TipDialog.OnClickCallback{
                    override fun onCancel() {}

                    override fun onOk() {
                        // A missing teacherId is sent as "", and the remark is read when OK is
                        // pressed, so text typed before confirming is included.
                        HttpManager.outRoom(data.checkinId, data.teacherId?:"", data.sectionId,
                                findViewById<EditText>(R.id.et_remark).text.toString() ,
                                if (data.outStatus==1) data.checkoutId else null)
                                .defaultScheduler()
                                .subscribe(object :ResultDataSubscriber<JsonObject>(this@OutRoomActivity){
                                    override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                        dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean = true

                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                        // Same exact-text logout handling as the list screen:
                                        // clear userId, open MainActivity then LoginActivity,
                                        // finish the stored main activity.
                                        if (msg=="未登录或登录失效"){
                                            SPUtils.instance().remove("userId").apply()
                                            startActivity<MainActivity>()
                                            startActivity<LoginActivity>()
                                            HuachuangApp.mainActivity?.finish()
                                        }
                                    }

                                    override fun onSuccess(msg: String?, data: JsonObject?) {
                                        this@OutRoomActivity.myToast("提交成功")
                                        // The result has to be set before finish so it reaches
                                        // OutInRoomActivity's onActivityResult under request code
                                        // 1.
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                        dismissDialog()
                                    }
                                })
                    }

                })
            }.show(supportFragmentManager,"tip")

        }
    }

    override fun setContentView(): Int = R.layout.activity_out_room
}
