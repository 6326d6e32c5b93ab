/*
 * Shows the leave count from a Leave list request on the work screen, choosing the target view by
 * the app-wide role. Item contents are ignored, and only count is used. Errors dismiss the dialog.
 * For the login-expired message they also clear userId, open LoginActivity and finish the main
 * activity.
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
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.ui.accout.LoginActivity

class LeaveNumSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val workFragment: WorkFragment
) : ResultDataSubscriber<Leave>(helper) {
    override fun onError(code: Int, msg: String) {//请求失败
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun onSuccess(count: Int, list: ArrayList<Leave>) {
        fragment.dismissDialog()
        // The three listed roles write into tv_total_card_2, and any other role value writes into
        // tv_count_4.
        if(HuachuangApp.role == "MajorBaseDirector" || HuachuangApp.role == "MajorTeachSectionor" || HuachuangApp.role == "BaseAdministrator"){
            workFragment.requireView().findViewById<TextView>(R.id.tv_total_card_2).text = count.toString()
        }else{
            workFragment.requireView().findViewById<TextView>(R.id.tv_count_4).text = count.toString()
        }
    }

    /**
     * Only closes the dialog; the count is shown from the list callback.
     */
    override fun onSuccess(msg: String?, data: Leave?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
}
