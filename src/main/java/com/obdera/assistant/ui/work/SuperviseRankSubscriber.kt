/*
 * Fills the three rank labels of the work fragment with the major names of the first three
 * StatisticItem results, each prefixed with its place label. Success and error paths both dismiss
 * the dialog of the passed fragment. On the logged-out message, the error path also clears the
 * stored userId, opens LoginActivity and finishes the main activity when one is set.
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

class SuperviseRankSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    internal val workFragment: WorkFragment
) : ResultDataSubscriber<StatisticItem>(helper) {
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(count: Int, list: ArrayList<StatisticItem>) {
        fragment.dismissDialog()
        // The labels are cleared first. If fewer than three items arrive, the lower labels
        // stay empty.
        workFragment.requireView().findViewById<TextView>(R.id.tv_rank_1).text = ""
        workFragment.requireView().findViewById<TextView>(R.id.tv_rank_2).text = ""
        workFragment.requireView().findViewById<TextView>(R.id.tv_rank_3).text = ""
        // With items A, B, C and D the labels read 第一：A, 第二：B and 第三：C, and D is ignored. A null
        // majorName is formatted by %s as the text null.
        for ((index, o) in list.withIndex()) {
            val item = o as StatisticItem
            if (index == 0) {
                workFragment.requireView().findViewById<TextView>(R.id.tv_rank_1).text = "第一：%s".format(item.majorName)
            }
            if (index == 1) {
                workFragment.requireView().findViewById<TextView>(R.id.tv_rank_2).text = "第二：%s".format(item.majorName)
            }
            if (index == 2) {
                workFragment.requireView().findViewById<TextView>(R.id.tv_rank_3).text = "第三：%s".format(item.majorName)
            }
        }
    }

    /**
     * The single-object overload only dismisses the dialog.
     */
    override fun onSuccess(msg: String?, data: StatisticItem?) {
        fragment.dismissDialog()
        val item = data as StatisticItem?
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        // The dialog is dismissed before the base handler runs, so it closes on every error code.
        super.onError(code, msg)
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            // finish runs only when mainActivity is set.
            HuachuangApp.mainActivity?.finish()
        }
    }
}
