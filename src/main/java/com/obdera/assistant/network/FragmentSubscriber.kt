/*
 * Routes a request's outcome for a fragment: the fragment's dialog is dismissed first, then a list
 * result goes to successList and a single result to success. Errors dismiss the dialog, run the
 * base handling and then the error callback; the exact login-invalid message also clears the
 * stored userId and opens LoginActivity.
 */
package com.obdera.assistant.network

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.accout.LoginActivity

class FragmentSubscriber(private val fragment: BaseFragment,
                         private val successList: (t: Int, l: ArrayList<*>) -> Unit,
                         private val success: (msg: String, data: Any?) -> Unit,
                         private val showToast: Boolean,
                         private val error: (code: Int, msg: String) -> Unit,
                         helper: RequestHelper) : ResultDataSubscriber<Any?>(helper) {
    override fun onSuccess(t: Int, l: ArrayList<Any?>) {
        fragment.dismissDialog()
        successList(t, l)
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
        // The error callback runs before the login check, so it also fires for an invalid login.
        error(code, msg)
        // 登录失效，清除用户并重新登录
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // Only LoginActivity is started; no new MainActivity is opened from a fragment.
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            // Does nothing when no main activity is held.
            HuachuangApp.mainActivity?.finish()
        }
    }

}
