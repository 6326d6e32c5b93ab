/*
 * Receives the result of reporting a news item as read. The body is typed as JsonNull and ignored,
 * so both success paths only close the loading dialog. Errors go through the base handling. A
 * login-expired message clears userId, opens MainActivity then LoginActivity, and finishes the
 * main activity held in HuachuangApp.
 */
package com.obdera.assistant.ui.news

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class ReadNewsSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<JsonNull>(helper) {
    override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: JsonNull?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // 登录失效：清除用户并跳转登录
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
