/*
 * Routes the result of a request tied to an activity. A single result goes to the success
 * callback, a list result is dropped, and every outcome closes the activity's dialog. An error
 * with one exact message also logs the user out.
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

/**
 * helper is only handed to the base subscriber, which reads showToast through isShowToast.
 */
class ActivitySubscriber103(private val activity: BaseActivity, private val success: (msg: String?, data: Any?) -> Unit, private val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any?>(helper) {


    /**
     * List results reach no callback, so their data is discarded here.
     */
    override fun onSuccess(msg: Int, data: ArrayList<Any?>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // success runs before dismissDialog, so if the callback throws, the dialog stays open.
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast()=showToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started first so that LoginActivity lands on top of it.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
