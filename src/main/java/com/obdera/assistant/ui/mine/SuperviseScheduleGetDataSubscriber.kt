/*
 * Handles the schedule list response for SuperviseScheduleActivity and writes straight into its
 * datas, adapter and lv_list. On success it stops the refresh spinner and clears datas when page
 * is 1. It then either sets a footer text or appends the new rows. On error it also stops
 * refreshing and handles the logged-out message.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_turn_student_search.*
import org.jetbrains.anko.startActivity

class SuperviseScheduleGetDataSubscriber(private val activity: BaseActivity, private val isShowToast: Boolean, rh: RequestHelper?, private val owner: SuperviseScheduleActivity, extra: SuperviseScheduleActivity) : ResultDataSubscriber<SuperviseSchedule>(rh) {
    override fun onSuccess(total: Int, list: ArrayList<SuperviseSchedule>) {
        owner.lv_list.isRefreshing = false
        if (owner.page == 1)
            owner.datas.clear()

        // Total 0 means nothing matched. If total already equals datas.size, nothing is added; for
        // example, a total of 20 with 20 rows held skips adding. Rows are appended only while
        // fewer than total are held.
        if (total == 0) {
            owner.lv_list.setLoadMoreText("暂无数据")

        } else if (total == owner.datas.size) {
            owner.lv_list.setLoadMoreText("没有更多")
        } else
            owner.datas.addAll(list)
        owner.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: SuperviseSchedule?) {
        activity.dismissDialog()
    }


    override fun isShowToast(): Boolean {
        return isShowToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lv_list.isRefreshing = false
        if (owner.page > 1)
            owner.page--
        activity.dismissDialog()
        when (msg) {
            "未登录或登录失效" -> {
                SPUtils.instance().remove("userId").apply()
                activity.startActivity<MainActivity>()
                activity.startActivity<LoginActivity>()
                HuachuangApp.mainActivity?.finish()
            }
        }
    }
}
