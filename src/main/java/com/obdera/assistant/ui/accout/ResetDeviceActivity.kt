/*
 * Lets the user reset the device bound to an account: they request an SMS code for a phone number,
 * then submit the phone, the code and the "id" extra to the reset request. The get-code button is
 * disabled while a send request is pending, and is re-enabled either when the 60-second countdown
 * finishes or when the request fails. Both requests share the same error handling: if the server
 * reports an expired login, the stored user id is cleared and the user is sent to login. The timer
 * is cancelled in onDestroy so its callbacks stop writing to the views.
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
import kotlinx.android.synthetic.main.activity_reset_device.*
import org.jetbrains.anko.startActivity

/**
 *  @Description 重置绑定设备 发送验证码
 */
class ResetDeviceActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily from the launching intent on first use, which happens only when a reset is
     * submitted; it is null if the extra was not supplied.
     */
    val id by lazy { intent.getStringExtra("id") }
    //倒计时
    private val timer by lazy {
        // Counts 60 seconds in 1-second ticks, and the label shows whole seconds left, so 59500 ms
        // remaining displays as 59s.
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                // Runs only after a full countdown, restoring the label and re-enabling the
                // button.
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
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            tv_get_code.isEnabled = false//防止短时间内点击多次导致 频繁请求
            // On success the countdown starts and keeps the button disabled; on error the button
            // is re-enabled at once so the user can retry.
            HttpManager.sendSms(phone).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_get_code.isEnabled = true
                    dismissDialog()
                    // Compared against the exact server message text. The saved userId is removed,
                    // then the main and login screens are started in that order so login ends up
                    // on top, and the registered main activity is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }


                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast(msg ?: "发送成功")
                    timer.start()
                    dismissDialog()
                }
            })
        }
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            // Only the length is checked here, so any four characters pass; the code itself is
            // checked by the server.
            if (code.length != 4) {
                myToast("请输入4位数验证码")
                return@setOnClickListener
            }
            // The progress dialog shown here is dismissed in every callback path below.
            showDialog()

            HttpManager.resetDevice(phone, code, id).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()

                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }


                }

                override fun onSuccess(msg: String?, data: JsonNull?) {


                    myToast(msg ?: "操作成功，请重新登录！")
                    // A successful reset closes this screen, and the default message asks the user
                    // to log in again.
                    finish()
                    dismissDialog()
                }
            })
        }
    }

    override fun initView() {
        setTitle("重置绑定设备")
        // In test mode the phone field is prefilled.
        if (Apis.isTest) {
            et_phone.setText("13800000000")
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_reset_device
    }

    override fun onDestroy() {
        // Cancelling before the activity is destroyed stops onTick and onFinish from touching
        // destroyed views.
        timer.cancel()
        super.onDestroy()
    }

}
