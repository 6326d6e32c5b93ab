/*
 * Receives exam-plan list responses for ArrangeExamActivity and writes them straight into that
 * activity's fields. On both success and error it stops the refresh indicator and dismisses the
 * dialog; an error also steps a load-more page back. One specific error message also logs the user
 * out.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.startActivity

class ArrangeExamRequestSubscriber(private val owner: ArrangeExamActivity, private val showToast: Boolean,
                                   private val activity: BaseActivity, activity2: ArrangeExamActivity) :
        ResultDataSubscriber<Exam>(owner) {
    override fun onSuccess(i: Int, list: ArrayList<Exam>) {
        owner.lvList.isRefreshing = false

        if (owner.page == 1) {
            owner.datas.clear()
        }
        // i is compared with the list size after any page-1 clear. On page 1 with i=10, the size
        // is 0, so 10 items are appended. On page 2 holding 10 items, i=10 shows the end text and
        // appends nothing.
        if (i == 0) {
            owner.lvList.setLoadMoreText("暂无考试安排")
        } else if (i == owner.datas.size) {
            owner.lvList.setLoadMoreText("没有更多")
        } else {
            owner.datas.addAll(list)
        }
        owner.adapter.notifyDataSetChanged()
        activity.dismissDialog()

    }

    override fun onSuccess(msg: String?, data: Exam?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lvList.isRefreshing = false
        if (owner.page > 1) owner.page--
        activity.dismissDialog()
        // Only this exact message triggers logout.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            // LoginActivity starts after MainActivity, so it opens on top; then the main activity
            // held by HuachuangApp, if any, is finished.
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
