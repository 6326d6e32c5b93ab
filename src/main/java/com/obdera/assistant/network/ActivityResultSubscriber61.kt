/*
 * Adapts ResultDataSubscriber to a BaseActivity. Every outcome closes the activity's dialog. An
 * error carrying the fixed logged-out message also clears the stored userId and sends the user to
 * LoginActivity.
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

class ActivityResultSubscriber61 (val activity:BaseActivity, val success:(msg:String?,data:Any?)->Unit, val showToast:Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper) {
    /**
     * List results only close the dialog, and success is never called for them.
     */
    override fun onSuccess(i: Int, list: ArrayList<Any>) {
        activity.dismissDialog()
    }

    /**
     * success runs before the dismiss, so the dialog is still showing while the callback executes.
     */
    override fun onSuccess(msg: String?, data:Any?) {
        success.invoke(msg,data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        if (msg=="未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started first so that LoginActivity opens on top of it. After that,
            // any activity held in HuachuangApp.mainActivity is finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
