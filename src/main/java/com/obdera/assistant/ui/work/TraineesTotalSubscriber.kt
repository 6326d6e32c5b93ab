/*
 * Writes the count i from a StatisticItem list result into WorkFragment's tv_uncheck_work_count.
 * The list items and single-object results change no view. Each callback closes the fragment's
 * progress dialog first. onError then passes the error to ResultDataSubscriber and, on the exact
 * session message, clears userId and opens LoginActivity.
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
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.ArrayList

class TraineesTotalSubscriber(val fragment: BaseFragment, val showToast: Boolean, helper: RequestHelper, private val workFragment: WorkFragment) : ResultDataSubscriber<StatisticItem>(helper){
    override fun onSuccess(i: Int, list: ArrayList<StatisticItem>) {
        fragment.dismissDialog()
        // Only i is shown and the list is not read; for example, i = 0 displays "0".
        workFragment.requireView().findViewById<TextView>(R.id.tv_uncheck_work_count).text = i.toString()
    }

    override fun onSuccess(msg: String?, data: StatisticItem?) {
        fragment.dismissDialog()
        // A null data passes this nullable cast, while a non-null value of another type would
        // throw ClassCastException.
        data as StatisticItem?
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
