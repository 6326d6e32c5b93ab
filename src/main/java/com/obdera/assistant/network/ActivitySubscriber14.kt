/*
 * Connects a request's result callbacks to a BaseActivity screen. Every callback hides the
 * activity's progress dialog. A single-value result is passed to the success lambda. An error
 * whose message equals the fixed text checked in onError also clears the stored userId and reopens
 * MainActivity and then LoginActivity.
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

class ActivitySubscriber14(private val activity: BaseActivity,private val success: (String?, Any?) -> Unit,val toast:Boolean, helper: RequestHelper):ResultDataSubscriber<Any?>(helper) {
    /**
     * List results never reach the success lambda; this overload only closes the dialog.
     */
    override fun onSuccess(code: Int, list: ArrayList<Any?>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // The lambda runs before the dismiss call, so if it throws, the dialog is left showing.
        success.invoke(msg,data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return toast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: drop the stored user and go back to login
        if(msg == "未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started first and LoginActivity last. Afterwards the activity held
            // in HuachuangApp.mainActivity, if any, is finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
