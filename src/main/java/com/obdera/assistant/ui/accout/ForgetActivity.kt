/*
 * Password reset screen. The user enters a phone number and requests an SMS code, then submits the
 * phone number, a 4-digit code and a new password of at least 6 characters, along with the "id"
 * extra from the launching intent. The code button stays disabled while the SMS request runs and
 * during a 60-second countdown. Both requests toast the server message, or a default, on success
 * and hide the loading dialog. On a specific session-expired message they clear the stored userId,
 * open the main and login screens, and finish the stored main activity.
 */
package com.obdera.assistant.ui.accout

import android.os.CountDownTimer
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.Apis
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import kotlinx.android.synthetic.main.activity_forget.*
import org.jetbrains.anko.startActivity

class ForgetActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily from the launching intent. If the extra is absent, it is null and is passed to
     * forget as is.
     */
    val id by lazy { intent.getStringExtra("id") }

    /**
     * Lazy so the views exist when it first runs. It counts 60 s in 1 s ticks, e.g. 59999 ms
     * remaining shows "59s".
     */
    val timer by lazy {
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_get_code.text = "获取验证码"
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "已发送${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!isValidPhone(phone)) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // Disabling the button before the request stops repeated taps from sending several
            // SMS. Only onError or the timer's onFinish enables it again.
            tv_get_code.isEnabled = false
            HttpManager.sendSms(phone)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                        override fun onSuccess(msg: String?, resultData: JsonNull?) {
                            myToast(msg ?: "发送成功")
                            // The countdown starts only after the server accepts the request.
                            timer.start()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean {
                            return true
                        }

                        // The list form of the success callback only hides the dialog.
                        override fun onSuccess(code: Int, data: ArrayList<JsonNull>) {
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            // The base handling runs first, then the button is enabled again so
                            // the user can retry.
                            super.onError(code, msg)
                            tv_get_code.isEnabled = true
                            dismissDialog()
                            // 登录失效时清除用户并重新登录
                            if (msg == "未登录或登录失效") {
                                // The userId is removed and applied before the screens start.
                                // Login is started last so it sits on top of the new main screen,
                                // then the instance held in HuachuangApp.mainActivity, if any, is
                                // finished.
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }

                    })
        }

        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!isValidPhone(phone)) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val smsCode = et_code.text.toString()
            // Exactly 4 characters are needed, so "123" and "12345" are both rejected.
            if (smsCode.length != 4) {
                myToast("请输入4位数验证码")
                return@setOnClickListener
            }
            val pwd = et_pwd.text.toString()
            // Passwords shorter than 6 characters are rejected, e.g. "abc12".
            if (pwd.length < 6) {
                myToast("密码不能少于6位")
                return@setOnClickListener
            }
            // Each callback path below calls dismissDialog to close this loading dialog.
            showDialog()
            HttpManager.forget(phone, pwd, smsCode, id)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                        override fun onSuccess(msg: String?, resultData: JsonNull?) {
                            myToast(msg ?: "重置成功")
                            // After a successful reset, the screen closes and returns to the
                            // previous one.
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(code: Int, data: ArrayList<JsonNull>) {
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                            // 登录失效时清除用户并重新登录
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

    override fun setContentView(): Int = R.layout.activity_forget

    override fun initView() {
        setTitle("忘记密码")
        // In test mode the phone field is prefilled with a fixed number.
        if (Apis.isTest) et_phone.setText("13900000000")
    }

    override fun onDestroy() {
        // Cancelling stops the ticks from writing to views after the activity is destroyed.
        // Reading timer here creates it if it was never started.
        timer.cancel()
        super.onDestroy()
    }
}
