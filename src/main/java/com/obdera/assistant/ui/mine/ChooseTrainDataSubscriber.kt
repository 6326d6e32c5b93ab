/*
 * Applies TeacherTrain list responses to a ChooseTrainActivity by editing that activity's list
 * view, data list and adapter directly. Every outcome stops the refresh spinner or dismisses the
 * dialog, so the list never stays stuck loading. A session-expired message clears the stored
 * userId and routes the user to the login screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_list_seacher.*

import org.jetbrains.anko.startActivity

class ChooseTrainDataSubscriber(private val activity: BaseActivity,
                                 private val showToast: Boolean,
                                 helper: RequestHelper,private val chooseActivity: ChooseTrainActivity, owner: ChooseTrainActivity) :
    ResultDataSubscriber<TeacherTrain>(helper) {

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        chooseActivity.lv_list.isRefreshing = false
        if (chooseActivity.page > 1)
            chooseActivity.page -= 1
        activity.dismissDialog()
        // Session expired: clear the stored user and send the user back to login
        if ("未登录或登录失效".equals(msg)){

            SPUtils.instance().remove("userId").apply()
            // MainActivity is started first so that LoginActivity opens on top of it, and then
            // whatever activity HuachuangApp.mainActivity holds, if any, is finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun onSuccess(msg: String?, data: TeacherTrain?) {
        activity.dismissDialog()
    }

    override fun onSuccess(i: Int, list: ArrayList<TeacherTrain>) {
        chooseActivity.lv_list.isRefreshing = false
        // On page 1 the old items are dropped, so a refresh replaces the list rather than adding
        // to it.
        if (chooseActivity.page == 1) {
            chooseActivity.datas.clear()
        }
        // The list is appended only when i is neither zero nor equal to the current item count;
        // for example, i = 25 with 20 items appends, but i = 20 with 20 items only sets the end
        // text.
        if (i==0){
            chooseActivity.lv_list.loadMoreText = "暂无数据"
        }else if(i == chooseActivity.datas.size){
            chooseActivity.lv_list.loadMoreText = "没有更多"
        }else {
            chooseActivity.datas.addAll(list)
        }

        chooseActivity.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    /**
     * ChooseTrainActivity passes true here.
     */
    override fun isShowToast(): Boolean = showToast
}
