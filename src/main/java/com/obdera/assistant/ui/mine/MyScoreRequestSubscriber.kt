/*
 * Takes the paged score reply for MyScoreActivity and writes it directly into that activity's
 * list, footer text, refresh spinner and page counter. On success, page 1 replaces the list and
 * later pages append to it. On error it undoes a load-more page advance, and an expired-login
 * message sends the user to the login screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Score
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class MyScoreRequestSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, private val scoreActivity: MyScoreActivity, activity1: MyScoreActivity) : ResultDataSubscriber<Score>(helper) {
    override fun onSuccess(count: Int, list: ArrayList<Score>) {

        scoreActivity.lvlist.isRefreshing = false
        if (scoreActivity.page == 1) {
            scoreActivity.datas.clear()
        }
        // Only the else branch appends list. A count of 0 shows the empty message, and a count
        // equal to the rows already loaded means nothing is left. Example: page 1 loaded all 20
        // rows, so a page 2 reply with count 20 matches size 20 and shows "no more".
        when(count){
            0-> scoreActivity.lvlist.loadMoreText = "暂无成绩信息"
            scoreActivity.datas.size -> scoreActivity.lvlist.loadMoreText = "没有更多"
            else ->scoreActivity.datas.addAll(list)
        }
        scoreActivity.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Score?) {
        activity.dismissDialog()

    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        scoreActivity.lvlist.isRefreshing = false
        if (scoreActivity.page > 1) scoreActivity.page -= 1
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }


}
