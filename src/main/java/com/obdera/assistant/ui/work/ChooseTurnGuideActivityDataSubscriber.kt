/*
 * Replaces ChooseTurnGuideActivity's room list and its display names with each reply, then
 * refreshes the adapter. An empty reply shows a message in the list footer. Errors close the
 * dialog, and the session-expired message clears the stored userId and sends the user to login.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class ChooseTurnGuideActivityDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val owner: ChooseTurnGuideActivity) : ResultDataSubscriber<Room>(helper) {
    /**
     * count is ignored here. Each reply fully replaces both lists instead of appending.
     */
    override fun onSuccess(count: Int, list: ArrayList<Room>) {
        owner.datas.clear()
        owner.strings.clear()
        owner.datas.addAll(list)
        // Mapping keeps the order of list, so strings stays index-aligned with datas.
        owner.strings.addAll(list.map { it.standardSectionName })
        owner.adapter.notifyDataSetChanged()
        if (owner.datas.isEmpty()) {
            owner.lvList.setLoadMoreText("没有可选科室")
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Room) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Nothing paged needs restoring here, so the handler only closes the dialog and checks for the
     * session-expired message.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
