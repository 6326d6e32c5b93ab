/*
 * Runs the login screen, where the user enters an account and password and picks a hospital, then
 * logs in against that hospital's server. Remembered values are restored from SPUtils preferences
 * at start, and a hospital picked in HospitalActivity replaces `id` and `url`. Login makes two
 * chained requests: the login itself, then a device binding that uses the JPush registration ID.
 * Only when both succeed are the user details and, if chosen, the password saved before
 * MainActivity opens. A failed binding offers to switch devices through ResetDeviceActivity.
 */
package com.obdera.assistant.ui.accout

import android.app.Activity
import android.content.Intent

import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.dialog.guide.LoginGuide
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.LoginData
import com.obdera.assistant.ui.MainActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Uses the setContentView, initView and initClick hooks of TransparentStatusBarActivity; initView
 * fills the fields that the click handlers later read.
 */
class LoginActivity : TransparentStatusBarActivity() {


    /**
     * The selected hospital ID. While it is empty, both the forgot-password link and login stop
     * with a toast.
     */
    private var id: String = ""
    /**
     * The server base URL for the chosen hospital. It is later saved under "url" so it can be
     * restored with the hospital.
     */
    private var url = ""

    override fun setContentView() = R.layout.activity_login

    override fun initView() {

        setTitle("登录")
        titleBar.showLeft(false)
        // This is the default, used unless the "is_remember" branch below or a hospital pick
        // replaces it.
        url = HuachuangApp.baseUrl
        // 判断是否勾选了记住密码
        if (SPUtils.instance().getBoolean("is_remember")) {
            cb_remember.isChecked = true
            et_account.setText(SPUtils.instance().getString("userName"))  //记住用户名

            val string = SPUtils.instance().getString("pwd")
            et_pwd.setText(string) //记住密码

            // Puts the cursor after the restored password.
            et_pwd.setSelection(string.length)
            // The hospital ID and URL are restored only with the remember flag; otherwise `id`
            // stays empty until a hospital is picked.
            id = SPUtils.instance().getString("hos_id")
            url = SPUtils.instance().getString("url")
            tv_hospital.text = SPUtils.instance().getString("hos_name") //记住医院
        }
        // The guide appears whenever the "login" preference is false; nothing here sets that flag.
        if (!SPUtils.instance().getBoolean("login"))
            LoginGuide().show(supportFragmentManager, "guide")
    }

    override fun initClick() {


        tv_forget.setOnClickListener {
            if (id.isEmpty()) myToast("请选择医院")
            else startActivity<ForgetActivity>("id" to id)
        }

        tv_hospital.setOnClickListener {
            // onActivityResult does not check this request code 1, so any OK result carrying data
            // is treated as a hospital pick.
            startActivityForResult<HospitalActivity>(1)
        }

        tv_action.setOnClickListener {
            val username = et_account.text.toString()
            if (username.isEmpty()) {
                myToast("请填写账号")
                return@setOnClickListener
            }
            val password = et_pwd.text.toString()
            if (password.isEmpty()) {
                myToast("密码不能为空")
                return@setOnClickListener
            }

            // 密码格式检查，结果不影响登录
            val patternStr = "^(?=.*[a-zA-Z])(?=.*[0-9])[A-Za-z0-9]{8,18}$"
            patternStr.toRegex().matches(password)

            // Checked after the field checks, so the toasts come in this order: account, then
            // password, then hospital.
            if (id.isEmpty()) {
                myToast("请选择医院")
                return@setOnClickListener
            }

            showDialog("登录中")
            // The same registration ID goes to both the login and the binding request.
            val deviceNo = JPushInterface.getRegistrationID(this)
            defaultScheduler(HttpManager.login(id, username, password, deviceNo))
                    .subscribe(object : ResultCommonSubscriber<LoginData>(this) {
                        override fun onSuccess(data: LoginData?) {
                            if (data != null) {
                                if (data.success) {
                                    // Clears the remembered password, hospital name and flag
                                    // before the new login is saved. "is_remember" is set again
                                    // only after a successful binding with the box checked, so a
                                    // failed binding leaves nothing to restore at the next start.
                                    SPUtils.instance()
                                            .remove("language")
                                            .remove("country")
                                            .remove("country")
                                            .remove("pwd")
                                            .remove("hos_name")
                                            .remove("is_remember")
                                            .apply()
                                    //保存用户信息
                                    SPUtils.instance()
                                            .put("userId", data.data)
                                            .put("role", data.roleCode)
                                            .put("roleName", data.roleName)
                                            .put("userName", username)
                                            .put("hos_id", id)// 对应的id
                                            .put("url", url)
                                            .apply()

                                    // Sets the push alias to the returned user ID, with sequence
                                    // 0.
                                    JPushInterface.setAlias(this@LoginActivity, 0, data.data)
                                    // A second request binds this device. Login finishes only if
                                    // its JSON has "success" set to true.
                                    defaultScheduler(HttpManager.bindingDevice(deviceNo))
                                            .subscribe(object : ResultCommonSubscriber<JsonObject>(this@LoginActivity) {
                                                override fun onSuccess(data: JsonObject?) {
                                                    if (data!!.optBoolean("success")) {
                                                        myToast("登录成功")
                                                        if (cb_remember.isChecked) {// 如果记住密码的话
                                                            SPUtils.instance()
                                                                    .put("pwd", password)
                                                                    .put("hos_name", tv_hospital.text.toString())
                                                                    .put("url", url)
                                                                    .put("is_remember", true)
                                                                    .apply()
                                                        }
                                                        // finish() removes the login screen, so Back from
                                                        // MainActivity does not return here.
                                                        startActivity<MainActivity>("loginFlag" to 1)
                                                        finish()
                                                    } else {
                                                        // On this path the loading dialog is closed by hand,
                                                        // because the screen stays open.
                                                        dismissDialog()
                                                        val fragment = TipDialog()
                                                        // The OK action opens ResetDeviceActivity with the
                                                        // hospital ID; cancel does nothing.
                                                        fragment.arguments = bundleOf("ok" to "更换设备",
                                                                "msg" to data.optString("msg"))
                                                        fragment.setCallback(object : TipDialog.OnClickCallback {
                                                            override fun onOk() {
                                                                startActivity<ResetDeviceActivity>("id" to id)
                                                            }

                                                            override fun onCancel() {}

                                                        })
                                                        fragment.show(supportFragmentManager, "commit")
                                                    }
                                                }

                                                override fun onError(t: Throwable) {
                                                    super.onError(t)
                                                }
                                            })
                                } else {
                                    // The server answered but refused the login; its message is
                                    // shown and nothing is saved.
                                    dismissDialog()
                                    myToast(data.msg)
                                }
                            }
                        }

                        // Hands errors to ResultCommonSubscriber unchanged; the nested binding
                        // subscriber does the same.
                        override fun onError(t: Throwable) {
                            super.onError(t)
                        }
                    })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a result without data keeps the previous hospital and URL.
        if (resultCode == Activity.RESULT_OK && data != null) {
            id = data.getStringExtra("id")
            url = "http://${data.getStringExtra("server")}:${data.getStringExtra("port")}/"
            tv_hospital.text = data.getStringExtra("name")
        }
    }


}
