/*
 * Connects a ResultDataSubscriber to a BaseActivity. Results go to the caller's success callback,
 * and the activity's dialog is dismissed on every success and error path. An error carrying the
 * login-failure text clears the saved userId and sends the user to the login screen.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import java.util.ArrayList
import org.jetbrains.anko.startActivity

class ActivitySubscriber9<T>(activity: BaseActivity, val success: (msg: String?, data: T?) -> Unit, val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<T>(helper) {
    val activity: BaseActivity

    init {
       this.activity = activity
    }

    override fun onSuccess(code: Int, list: ArrayList<T>) {
        activity.dismissDialog()
    }

    /**
     * Only this single-object overload forwards msg and data to success, and it does so before
     * dismissing the dialog. The list overload just dismisses the dialog.
     */
    override fun onSuccess(msg: String?, data: T) {
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
       return this.showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Only this exact message text triggers the logout path. MainActivity is started before
        // LoginActivity, so the login screen opens on top of it.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
