/*
 * Adapts ResultDataSubscriber to a BaseFragment. Every outcome closes the fragment's dialog. An
 * error carrying the fixed logged-out message also clears the stored userId and opens
 * LoginActivity through the fragment, using an explicit Intent built from the fragment's context.
 */
package com.obdera.assistant.network

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.accout.LoginActivity

class FragmentResultSubscriber63(private val fragment: BaseFragment, private val success:(msg:String?,data:Any?)->Unit,
                          private val showToast:Boolean,
                          helper: RequestHelper) : ResultDataSubscriber<Any>(helper) {
    /**
     * List results only close the dialog, and success is never called for them.
     */
    override fun onSuccess(i: Int, list: ArrayList<Any>) {
        fragment.dismissDialog()
    }

    override fun onSuccess(msg: String?, data:Any?) {
        // The dialog is dismissed before success runs, so the callback sees it already closed.
        fragment.dismissDialog()
        success.invoke(msg,data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg=="未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context,LoginActivity::class.java)
            fragment.startActivity(intent)
            // After LoginActivity is started, any activity held in HuachuangApp.mainActivity is
            // finished; if it is null, nothing happens.
            HuachuangApp.mainActivity?.finish()
        }
    }
}
