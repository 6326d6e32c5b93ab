/*
 * Changes the account password after checking on the client that the old, new and confirmation
 * fields are non-empty and that the new and confirmation values match. It stops at the first
 * failed check with a toast. The request sends the userName and hos_id values read from SPUtils
 * along with both passwords. On success it shows a fixed toast and closes the activity. A
 * session-expired error clears the stored userId and routes to login, the same way as the phone
 * screen.
 */
package com.obdera.assistant.ui.mine

import android.util.Log
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import org.jetbrains.anko.startActivity

class ModifyPwdActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_modify_pwd

    override fun initView() {
        setTitle("修改密码")

    }

    override fun initClick() {
        tv_action.setOnClickListener {

            val pwd = et_pwd.text.toString()
            if (pwd.isEmpty()) {
                myToast("原密码不能为空！")
                return@setOnClickListener
            }
            val pwdNew = et_pwd_new.text.toString()
            if (pwdNew.isEmpty()) {
                myToast("新密码不能为空！")
                return@setOnClickListener
            }
            val pwdConfirm = et_pwd_confirm.text.toString()
            if (pwdConfirm.isEmpty()) {
                myToast("请确认新密码！")
                return@setOnClickListener
            }

            // This comparison runs only after all three fields are non-empty, so the mismatch
            // toast never stands in for an empty field.
            if (pwdNew != pwdConfirm) {
                myToast("两次密码不一致！")
                return@setOnClickListener
            }
            // userName and hos_id are read from SPUtils at tap time rather than from the form, and
            // the old password is passed before the new one.
            HttpManager.changePassword(SPUtils.instance().getString("userName"), pwd, pwdNew, SPUtils.instance().getString("hos_id"))
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonNull>(this@ModifyPwdActivity) {
                    override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: JsonNull?) {
                        // The returned data is logged at error level under the tag ":data". The
                        // toast text is fixed and ignores msg.
                        Log.e(":data", "$data")
                        myToast("密码修改成功！")
                        finish()
                        dismissDialog()

                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // An exact match on the session-expired message clears userId and opens
                        // MainActivity with LoginActivity on top. It then finishes the instance
                        // held in HuachuangApp.mainActivity, if there is one.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            if (HuachuangApp.mainActivity != null) {
                                HuachuangApp.mainActivity!!.finish()
                            }
                        }
                    }
                })

        }
    }
}
