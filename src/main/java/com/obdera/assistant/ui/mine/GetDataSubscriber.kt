/*
 * Receives the paged list request made by FormativeEvaluateListActivity.getData and writes the
 * outcome back into that host: it stops the refresh spinner, updates datas and adapter, and
 * dismisses the activity's dialog. An error carrying the login-expired message removes the stored
 * userId and sends the user to the login screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_common_two_search.*

import org.jetbrains.anko.startActivity

internal class GetDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val host: FormativeEvaluateListActivity) : ResultDataSubscriber<FormativeEvaluate>(helper) {

    override fun isShowToast(): Boolean = showToast


    override fun onSuccess(msg: String?, data: FormativeEvaluate?) {
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        host.lv_list.isRefreshing = false
        if (host.page > 1) host.page--
        activity.dismissDialog()

        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun onSuccess(next: Int, result: ArrayList<FormativeEvaluate>) {

        host.lv_list.isRefreshing = false
        if (host.page == 1) {
            host.datas.clear()
        }
        // A next of 0 shows the no-data text; otherwise rows are appended unless next equals the
        // current row count, in which case the no-more text is shown instead.
        if (next == 0) {
            host.lv_list.setLoadMoreText("暂无数据")
        } else if (next != host.datas.size) {
            host.datas.addAll(result)
        } else {
            host.lv_list.setLoadMoreText("没有更多")
        }
        host.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }
}
