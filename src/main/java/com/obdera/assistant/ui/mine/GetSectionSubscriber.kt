/*
 * Loads the staff member's rooms into host.datas, replacing what was there. On the first load,
 * while no section is chosen, it selects the first room, shows its name followed by a colon in
 * tv_office and calls host.getData to fetch credits and progress. Later loads only refresh the
 * list and keep the current selection.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_study_progress.*

import org.jetbrains.anko.startActivity

class GetSectionSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper,
                           private val host: StudyProgressActivity) : ResultDataSubscriber<Room>(helper = helper) {
    override fun isShowToast() = showToast

    override fun onSuccess(i: Int, list: ArrayList<Room>) {
        // Clearing before addAll stops a repeated load from duplicating rooms.
        host.datas.clear()
        host.datas.addAll(list)
        // The null check keeps a section already picked in ChooseRoomActivity from being
        // overwritten. An empty list leaves sectionId null, so no credit or progress request is
        // made.
        if(host.sectionId == null && list.isNotEmpty()){
            host.sectionId =  (list[0] as Room).sectionId
            host.tv_office.text = (list[0] as Room).sectionName+":"
            host.getData()
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: Room?) {
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: clear the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
