/*
 * Handles a teaching-activity count response by writing the count argument into tv_total_card_2 of
 * the work fragment's view. Errors close the dialog and run the base handling. On the
 * not-logged-in message, they also clear the stored userId, open the login screen and finish the
 * main activity.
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

class ActivityCountSubscriber (private val fragment: BaseFragment,
                               private val showToast:Boolean,
                               private val requestHelper: RequestHelper,
                               private val workFragment: WorkFragment) : ResultDataSubscriber<TeachActivity>(requestHelper) {
    override fun onSuccess(count: Int, list: ArrayList<TeachActivity>) {
        fragment.dismissDialog()
        // requireView throws if the work fragment has no view at the moment the response arrives.
        val tv_total_card_2 = workFragment.requireView().findViewById<TextView>(R.id.tv_total_card_2)
        tv_total_card_2.text = count.toString()
    }
    /**
     * A single-item result only closes the dialog.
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
        if ("未登录或登录失效"== msg){
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
