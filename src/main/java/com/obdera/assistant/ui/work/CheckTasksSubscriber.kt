/*
 * Writes the total from a Task query into WorkFragment's tv_total_card_2 view, following the same
 * pattern as CheckTaskTotalSubscriber but for a different card. Callbacks close the loading dialog
 * first, and the single-object result changes nothing on screen. Errors go to the base handler,
 * and the login-expired message signs the user out and moves to LoginActivity.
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
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.ui.accout.LoginActivity

class CheckTasksSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, private val workFragment: WorkFragment) : ResultDataSubscriber<Task>(helper) {
    override fun onSuccess(total: Int, data: ArrayList<Task>?) {
        fragment.dismissDialog()
        // total is shown as-is; for example, total 0 displays "0" rather than a placeholder.
        workFragment.requireView().findViewById<TextView>(R.id.tv_total_card_2).text = total.toString()
    }

    override fun onSuccess(msg: String?, data: Task?) {
        fragment.dismissDialog()
    }

    override fun isShowToast() = showToast
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }

}
