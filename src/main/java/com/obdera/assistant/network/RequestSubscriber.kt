/*
 * Routes a request's outcome for an activity to caller callbacks: list results go to successList,
 * single results to success, and errors to error after the base handling. In each case the
 * callback runs before the activity's dialog is dismissed. The exact login-invalid message further
 * clears the stored userId and restarts login.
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

class RequestSubscriber(private val successList: (t: Int, l: ArrayList<*>) -> Unit,
                        private val activity: BaseActivity,
                        private val success: (msg: String, data: Any?) -> Unit,
                        private val showToast: Boolean,
                        private val error: (code: Int, msg: String) -> Unit,
                        helper: RequestHelper) : ResultDataSubscriber<Any?>(helper) {
    override fun onSuccess(t: Int, l: ArrayList<Any?>) {
        successList(t, l)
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
        // Runs for every error, the login-invalid one included.
        error(code, msg)
        activity.dismissDialog()
        // 登录失效，清除用户并重新登录
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // LoginActivity is started second so it lands above MainActivity.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            // Finishes whatever instance is held at this moment; when none is held, nothing is
            // finished.
            HuachuangApp.mainActivity?.finish()
        }
    }

}
