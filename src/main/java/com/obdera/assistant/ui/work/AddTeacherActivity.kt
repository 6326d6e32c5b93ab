/*
 * Collects a name and a code from two text fields, asks for confirmation in a TipDialog, and then
 * posts both values through HttpManager.addConcertTeacher with an empty third argument. On success
 * it returns RESULT_OK to the caller and closes. When the server reports an expired login, it
 * clears the stored userId and sends the user to the login screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_concertteacher.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class AddTeacherActivity : TransparentStatusBarActivity(){

    override fun setContentView(): Int =R.layout.activity_add_concertteacher

    override fun initClick() {
        // The fields are checked in order, and the first empty one ends the click with a toast, so
        // the confirmation dialog only opens when both are non-empty; text is not trimmed, so a
        // field of spaces passes.
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            if (name.isEmpty()){
                myToast("请填写名称")
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            if (code.isEmpty()){
                myToast("请填写编码")
                return@setOnClickListener
            }
            TipDialog().apply{
                arguments = bundleOf("msg" to "是否保存？")
                this.callback = object : TipDialog.OnClickCallback{
                    // The request is sent only from onOk, and onCancel is empty, so dismissing the
                    // dialog leaves the form as it was.
                    override fun onOk() {
                        showDialog()
                        HttpManager.addConcertTeacher(name,code,"")
                                .defaultScheduler()
                                .subscribe(object :ResultDataSubscriber<String>(this@AddTeacherActivity){
                                    // This list-shaped success callback only hides the progress
                                    // dialog.
                                    override fun onSuccess(count: Int, list: ArrayList<String>) {
                                        dismissDialog()
                                    }

                                    override fun onSuccess(msg: String?, data: String?) {
                                        dismissDialog()
                                        myToast("提交成功")
                                        // RESULT_OK tells the launching screen that a record was
                                        // added, so it can reload.
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                        dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean = true

                                    // The message text is compared exactly to detect a lost
                                    // session; any other error only hides the progress dialog.
                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                        dismissDialog()
                                        //登录失效，重新登录
                                        if (msg == "未登录或登录失效") {
                                            SPUtils.instance().remove("userId").apply()
                                            // MainActivity is started first so that LoginActivity
                                            // sits on top of it; then the main activity instance
                                            // held by HuachuangApp, if any, is finished.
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
            }.show(supportFragmentManager,"tip")
        }
    }

    override fun initView() {
        title = "新增病种"
    }

    /**
     * Left empty, so results from other screens are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
