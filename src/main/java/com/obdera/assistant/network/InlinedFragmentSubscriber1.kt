/*
 * Routes a request's outcome for a fragment, closing the fragment's dialog before anything else: a
 * single result then goes to the success callback and a list result goes nowhere. Errors run the
 * base handling; the exact login-invalid message clears the stored userId, opens LoginActivity and
 * finishes the held main activity.
 */
package com.obdera.assistant.network

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.accout.LoginActivity

class InlinedFragmentSubscriber1(private val fragment: BaseFragment,
                                 private val success: (msg: String, data: Any?) -> Unit,
                                 private val showToast: Boolean,
                                 helper: RequestHelper) : ResultDataSubscriber<Any?>(helper) {
    /**
     * Neither t nor l is forwarded.
     */
    override fun onSuccess(t: Int, l: ArrayList<Any?>) {
        fragment.dismissDialog()
    }

    override fun onSuccess(msg: String, data: Any?) {
        fragment.dismissDialog()
        success(msg, data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // 登录失效，清除用户并重新登录
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // Only LoginActivity is started; no new MainActivity is opened from a fragment.
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }

}
