/*
 * Shows one student's section-entry record, passed as a serialized OutInRoom under the intent
 * extra "data", and lets the user enter the student into that section. The action button opens a
 * date dialog. Its onOk callback first asks the server whether the student's previous rotation in
 * the section was checked out. Only on a result of 0 does it send the entry request with the
 * chosen date. A successful entry returns RESULT_OK to the caller and closes the screen; on either
 * request, the session-expired message sends the user to login.
 */
package com.obdera.assistant.ui.work

import android.app.Activity

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_inroom_check.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class InRoomCheckActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_inroom_check
    /**
     * Cast without a null check, so the activity must be started with an OutInRoom under "data";
     * initView is the first to read it.
     */
    val data by lazy { intent.getSerializableExtra("data") as OutInRoom }
    override fun initClick() {
        tv_action.setOnClickListener {
            ChooseDateRangeDialog().apply {
                // The dialog gets a title and hasDuration false; onOk receives the picked date as
                // a single string.
                arguments= bundleOf("title" to "选择实际入科时间","hasDuration" to false)
                setCallback(object : ChooseDateRangeDialog.Callback {
                    override fun onOk(s: String) {
                        // Entering is only allowed once the previous rotation in this section has been checked out
                        HttpManager.studentIsCheckout(data.sectionId,data.studentId).defaultScheduler().subscribe(object :ResultDataSubscriber<Int>(this@InRoomCheckActivity){
                            override fun onSuccess(total: Int, list: ArrayList<Int?>) {
                                dismissDialog()
                            }

                            override fun onSuccess(msg: String?, data: Int?) {
                                if(data!=null&&data==0){
                                showDialog()
                                // The record id fills both of the first two parameters. The year
                                // and month characters in the dialog's text are replaced with "-"
                                // and the day character is removed, so "Y年M月D日" becomes "Y-M-D".
                                HttpManager.inRoom(this@InRoomCheckActivity.data.id,this@InRoomCheckActivity.data.id,this@InRoomCheckActivity.data.studentId,this@InRoomCheckActivity.data.sectionId,s.replace("年","-").replace("月","-").replace("日","")).defaultScheduler().subscribe(object:ResultDataSubscriber<JsonObject>(this@InRoomCheckActivity){
                                    override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {
                                        dismissDialog()
                                    }

                                    override fun onSuccess(msg: String?, data: JsonObject?) {
                                        this@InRoomCheckActivity.myToast("入科成功！")
                                        // Tells the calling screen an entry was made before this
                                        // one closes.
                                        this@InRoomCheckActivity.setResult(Activity.RESULT_OK)
                                        this@InRoomCheckActivity.finish()
                                        dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean {
                                        return true
                                    }

                                    // An entry failure leaves the screen open so the user can pick
                                    // a date and try again.
                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                        if (msg=="未登录或登录失效"){
                                            SPUtils.instance().remove("userId").apply()
                                            startActivity<MainActivity>()
                                            startActivity<LoginActivity>()
                                            HuachuangApp.mainActivity?.finish()
                                        }
                                    }
                                })
                                }else{
                                    this@InRoomCheckActivity.myToast("本科室上次轮转未出科！")
                                }
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            // If the checkout query fails, no entry request is sent. The
                            // session-expired message clears userId and opens the login screen,
                            // the same way as in the entry handler.
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                if (msg=="未登录或登录失效"){
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
                    }

                })
            }.show(supportFragmentManager,"time")
        }
    }

    /**
     * Fills the read-only fields straight from the passed record; no request is made until the
     * action button is used.
     */
    override fun initView() {
        setTitle("入科详情")
        tv_name.text=data.studentName
        tv_num.text=data.serialNo
        tv_major.text=data.majorName
        tv_year.text=data.gradeName
        tv_identity.text=data.sourceName
        tv_phone.text=data.mobile
        tv_start_date.text=data.startDate
        tv_end_date.text=data.endDate
        tv_section.text=data.sectionName
    }

}
