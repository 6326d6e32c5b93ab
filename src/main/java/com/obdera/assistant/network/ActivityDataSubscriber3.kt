/*
 * Routes a request's outcome for an activity: a single result reaches the success callback before
 * the activity's dialog is dismissed, and a list result only dismisses it. Errors run the base
 * handling, then dismiss the dialog; the login-invalid message, matched exactly, clears the stored
 * userId and restarts login with LoginActivity on top.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class ActivityDataSubscriber3(private val activity: BaseActivity,
                      private val success: (msg: String, data: Any?) -> Unit,
                      private val showToast: Boolean,
                      helper: RequestHelper) : ResultDataSubscriber<Any?>(helper) {
    /**
     * Neither t nor l reaches any callback here.
     */
    override fun onSuccess(t: Int, l: ArrayList<Any?>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: Any?) {
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // 登录失效，清除用户并重新登录
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // LoginActivity starts after MainActivity, so it ends up above it.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            // Finishes whatever instance is held at this moment; when none is held, nothing is
            // finished.
            HuachuangApp.mainActivity?.finish()
        }
    }

}
