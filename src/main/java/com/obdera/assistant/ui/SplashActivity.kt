/*
 * Shows a full-screen splash, then opens either the main screen or the login screen after a short
 * delay. On first run a rule dialog is shown, and the delayed jump starts only when the user
 * confirms it. When the stored "isAccept" flag is true, the dialog is skipped. The pending timer
 * is kept in a field so that a second jump, or destroying the activity, cancels it before it can
 * start a screen.
 */
package com.obdera.assistant.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.RuleDialog
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before content is set, so these calls come before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE) //去掉标题栏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, //全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Only this flag is read here; when it is false, routing waits for the dialog's onOk
        // callback.
        if (SPUtils.instance().getBoolean("isAccept")) {
            jump()
        } else {
            val dialog = RuleDialog()
            dialog.setCallback(object : RuleDialog.OnClickCallback {
                override fun onOk() {
                    jump()
                }
            })
            dialog.show(supportFragmentManager, "rule")
        }
    }

    private fun jump() {
        // Cancelling any earlier timer keeps two jumps from both starting screens.
        timer?.cancel()
        // The timer runs for 1500 ms in total with 500 ms ticks. The ticks do nothing, so only
        // onFinish matters.
        timer = object : CountDownTimer(1500, 500) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                Log.e("mmp", "语言：" + SPUtils.instance().getString("language", "default"))
                Log.e("mmp", "角色：" + SPUtils.instance().getString("role", "default"))
                Log.e("mmp", "路径：" + SPUtils.instance().getString("url", "http://m.appserver.example"))
                // The stored "url" is copied into HuachuangApp.baseUrl before leaving, so the next
                // screens use it.
                HuachuangApp.baseUrl = SPUtils.instance().getString("url", "http://m.appserver.example:54002/")
                // A non-empty stored userId counts as logged in and leads to MainActivity;
                // otherwise LoginActivity opens.
                if (SPUtils.instance().getString("userId").length > 0)
                    startActivity<MainActivity>()
                else
                    startActivity<LoginActivity>()
                // Finishing keeps Back from returning to the splash.
                finish()
            }
        }.start()

    }

    override fun onDestroy() {
        // Cancelling here stops onFinish from starting a screen after this activity is gone.
        timer?.cancel()
        super.onDestroy()
    }
}
