/*
 * Connects a request's result callbacks to a BaseFragment screen. Every callback first hides the
 * fragment's progress dialog. A single-value result then goes to the success lambda, while a list
 * result stops there. An error whose message equals the fixed text checked in onError clears the
 * stored userId, opens LoginActivity through the fragment and finishes HuachuangApp.mainActivity.
 */
package com.obdera.assistant.network

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.accout.LoginActivity
import java.util.ArrayList

class FragmentSubscriber118(
    private val fragment: BaseFragment,
    private val success: (String?, Any?) -> Unit,
    private val toast: Boolean,
    helper: RequestHelper
) : ResultDataSubscriber<Any?>(helper) {
    override fun onSuccess(code: Int, list: ArrayList<Any?>) {
        fragment?.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Any?) {
        fragment?.dismissDialog()
        // The dialog is already dismissed when the lambda runs, so a dialog the lambda opens is
        // not closed by this subscriber.
        success.invoke(msg,data)
    }

    override fun isShowToast(): Boolean {
        return  toast
    }

    override fun onError(code: Int, msg: String) {
        fragment?.dismissDialog()
        // Unlike the activity variant, the dialog is hidden before the base error handling runs.
        super.onError(code, msg)
        // Session expired: drop the stored user and go back to login
        if(msg == "未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment?.context, LoginActivity::class.java)
            // Only LoginActivity is started here, built from the fragment's context, with no
            // MainActivity launched before it.
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
