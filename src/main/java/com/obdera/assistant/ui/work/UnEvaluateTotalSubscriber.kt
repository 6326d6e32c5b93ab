/*
 * Puts the number of evaluations still to do into the work screen's counter. Errors are handled
 * like the other work subscribers: the dialog closes, and the session message returns the user to
 * login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.accout.LoginActivity

class UnEvaluateTotalSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper?,
        private val workFragment: WorkFragment
) : ResultDataSubscriber<Evaluate>(helper) {

    override fun onSuccess(count: Int, list: ArrayList<Evaluate>) {
        fragment.dismissDialog()
        // Shows the count argument, not the list length; a count of 12 displays as 12 whatever the
        // list holds.
        workFragment.requireView().findViewById<TextView>(R.id.tv_unevaluate_count).text = count.toString()
    }

    /**
     * A single-object result changes nothing but the dialog.
     */
    override fun onSuccess(msg: String?, data: Evaluate?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // session expired: clear the stored user and go back to login
        if(msg == "未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }

}
