/*
 * Lets the user bind a new phone number in two steps: first request an SMS code for the entered
 * number, then submit the number together with a 4-digit code. Each request is checked locally
 * first, runs through HttpManager on defaultScheduler, and is handled by ResultDataSubscriber
 * callbacks tied to this activity. The get-code button is disabled while a send is pending, and
 * after a successful send it stays disabled through a 60-second countdown. The timer and the
 * button share the button's text and enabled state, and the timer is cancelled in onDestroy. For
 * either request, an error whose message equals the session-expired text clears the stored userId
 * and sends the user to login.
 */
package com.obdera.assistant.ui.mine

import android.os.CountDownTimer
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.jetbrains.anko.startActivity

class ModifyPhoneActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int = R.layout.activity_modify_phone

    override fun initView() {
        setTitle("绑定手机号")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }

            // The button is disabled before the request so repeated taps cannot send several
            // codes. Only onError or the timer's onFinish enables it again.
            tv_get_code.isEnabled = false
            HttpManager.sendSms(phone).defaultScheduler().subscribe(object :
                    ResultDataSubscriber<JsonNull>(this@ModifyPhoneActivity) {
                // This list-shaped success callback only closes the dialog and starts no
                // countdown.
                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast(msg ?: "发送成功")
                    // The countdown starts here rather than on tap, so the 60-second wait begins
                    // only after a send the server reported as successful.
                    timer.start()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_get_code.isEnabled = true
                    dismissDialog()
                    // This is an exact string match against the session-expired message. Any other
                    // error only re-enables the button and closes the dialog.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        // LoginActivity is started after MainActivity so that it opens on top of
                        // it.
                        startActivity<LoginActivity>()
                        if (HuachuangApp.mainActivity != null) {
                            HuachuangApp.mainActivity!!.finish()
                        }
                    }
                }
            })

        }
//完成
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }

            val code = et_code.text.toString()
            // Only the length is checked, so any 4 characters pass, whether or not they are
            // digits.
            if (code.length != 4) {
                myToast("请输入4位数验证码")
                return@setOnClickListener

            }
            showDialog()
            HttpManager.updateMobile(phone, code).defaultScheduler().subscribe(object :
                    ResultDataSubscriber<JsonNull>(this@ModifyPhoneActivity) {
                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast(msg ?: "手机修改成功")
                    finish()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                // The get-code button is not touched here, because this request never disabled it.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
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

    /**
     * The timer is built lazily on first use and counts down 60000 ms in 1000 ms ticks.
     */
    private val timer by lazy {
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_get_code.text = "获取验证码"
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Seconds come from integer division, so 59999 ms remaining shows as 59s.
                tv_get_code.text = "已发送" + millisUntilFinished / 1000 + "s";
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops further ticks, so onTick and onFinish never write to views after the
        // activity is gone. If the timer was never started, accessing it here creates it first.
        timer.cancel()
        super.onDestroy()
    }


}
