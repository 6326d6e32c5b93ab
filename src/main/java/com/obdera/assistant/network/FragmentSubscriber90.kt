/*
 * Connects a ResultDataSubscriber to a BaseFragment. The fragment's dialog is dismissed before the
 * success callback or the base error handling runs. An error carrying the login-failure text
 * clears the saved userId and opens LoginActivity from the fragment.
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

class FragmentSubscriber90<T>(fragment: BaseFragment, val success: (msg: String?, data: T?) -> Unit, val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<T>(helper) {
    val fragment:BaseFragment
    init {
        this.fragment = fragment
    }

    override fun onSuccess(code: Int, list: ArrayList<T>) {
        fragment.dismissDialog()
    }

    /**
     * Only this single-object overload forwards msg and data to success. The list overload just
     * dismisses the dialog.
     */
    override fun onSuccess(msg: String?, data: T) {
        fragment.dismissDialog()
        success(msg, data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Only this exact message text triggers the logout path. Unlike the activity subscribers,
        // this one starts no MainActivity; it opens only LoginActivity, through an explicit Intent
        // built on the fragment's context.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            var intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }

}
