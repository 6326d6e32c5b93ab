/*
 * Collects a new disease's name, code, ICD name and ICD code from four text fields and checks that
 * each is non-empty. It then asks the user to confirm in a tip dialog before posting the values.
 * On confirmation a loading dialog shows while HttpManager.addDisease runs on the default
 * scheduler. Success returns RESULT_OK and closes the screen. An error whose message matches the
 * session-expiry text clears the stored user id and reopens the main and login screens.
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
import kotlinx.android.synthetic.main.activity_add_disease.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals

class AddDiseaseActivity:TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_add_disease
    }

    override fun initView() {
        setTitle("新增病种")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun initClick() {
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            // Checks run in field order and stop at the first empty field, so each tap shows at
            // most one toast; text is not trimmed, so whitespace-only input passes.
            if (name.isEmpty()){
                myToast("请填写名称")
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            if (code.isEmpty()){
                myToast("请填写编码")
                return@setOnClickListener
            }

            val icd_name = et_icd_name.text.toString()
            if (icd_name.isEmpty()){
                myToast("请填写ICD名称")
                return@setOnClickListener
            }
            val icd_code = et_icd_code.text.toString()
            if (icd_code.isEmpty()){
                myToast("请填写ICD编码")
                return@setOnClickListener
            }

            // The dialog gets its message through fragment arguments under "msg" and is shown with
            // tag "tip"; nothing is sent until onOk fires, using the four values captured at tap
            // time.
            TipDialog()
                .apply {
                    arguments = bundleOf(
                        "msg" to "是否保存？"
                    )
                   setCallback(object : TipDialog.OnClickCallback{
                       override fun onOk() {
                           showDialog()
                           HttpManager
                               .addDisease(name,code,icd_name,icd_code)
                               .defaultScheduler()
                               .subscribe(object :ResultDataSubscriber<String>(this@AddDiseaseActivity){
                                   // The list-form success callback only hides the loading dialog;
                                   // it neither sets a result nor finishes the screen.
                                   override fun onSuccess(code: Int, list: ArrayList<String>) {
                                       dismissDialog()
                                   }

                                   override fun onSuccess(msg: String?, data: String?) {
                                       dismissDialog()
                                       myToast("提交成功")
                                       // The result is set before finish, so the caller receives
                                       // RESULT_OK with no data intent.
                                       setResult(Activity.RESULT_OK)
                                       finish()
                                   }

                                   override fun isShowToast(): Boolean {
                                       return true
                                   }

                                   override fun onError(code: Int, msg: String) {
                                       // The base subscriber's error handling runs first, then the
                                       // loading dialog is dismissed, whatever the message.
                                       super.onError(code, msg)
                                       dismissDialog()
                                       // expired session: clear the user and go back to login
                                       if (msg == "未登录或登录失效") {
                                           SPUtils.instance().remove("userId").apply()
                                           // Main is started before login, so login ends up on top
                                           // of it; the instance held in
                                           // HuachuangApp.mainActivity, if any, is then finished.
                                           AnkoInternals.internalStartActivity(this@AddDiseaseActivity, MainActivity::class.java, emptyArray())
                                           AnkoInternals.internalStartActivity(this@AddDiseaseActivity, LoginActivity::class.java, emptyArray())
                                           HuachuangApp.mainActivity?.finish()
                                       }
                                   }
                               })
                       }

                       override fun onCancel() {

                       }
                   })
                }
                .show(supportFragmentManager,"tip")
        }
    }
}
