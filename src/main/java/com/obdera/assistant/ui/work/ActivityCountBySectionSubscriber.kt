/*
 * Receives the result of a teaching-activity count request and writes the count argument into one
 * of two counters on the work fragment's view, chosen by the current role. Errors close the
 * progress dialog, run the base handling and, for the not-logged-in message, log the user out.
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
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.accout.LoginActivity

class ActivityCountBySectionSubscriber (private val fragment: BaseFragment,
                               private val showToast:Boolean,
                               private val requestHelper: RequestHelper,
                               private val workFragment: WorkFragment) : ResultDataSubscriber<TeachActivity>(requestHelper) {
    override fun onSuccess(count: Int, list: ArrayList<TeachActivity>) {
        fragment.dismissDialog()
        // The roles MajorBaseDirector, MajorTeachSectionor and BaseAdministrator show the count in
        // tv_count_4; every other role, including a null role, uses tv_count_5. requireView throws
        // if the work fragment has no view when the response arrives.
        if (HuachuangApp.role != "MajorBaseDirector" && HuachuangApp.role != "MajorTeachSectionor" && HuachuangApp.role != "BaseAdministrator") {
            val tv_count_5 = workFragment.requireView().findViewById<TextView>(R.id.tv_count_5)
            tv_count_5.text = count.toString()
        }else{
            val tv_count_4 = workFragment.requireView().findViewById<TextView>(R.id.tv_count_4)
            tv_count_4.text = count.toString()
        }
    }
    /**
     * A single-item result only closes the dialog; its data is not shown.
     */
    override fun onSuccess(msg: String?, data: TeachActivity?) {
        fragment.dismissDialog()
        (data as TeachActivity?) ?: return
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Only this exact message logs out: the stored userId is removed, the login screen opened
        // and the main activity finished.
        if ("未登录或登录失效"== msg){
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
