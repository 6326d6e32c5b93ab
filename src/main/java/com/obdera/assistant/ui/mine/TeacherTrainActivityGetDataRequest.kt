/*
 * Handles the reply to getData in TeacherTrainActivity, writing into its datas, adapter and
 * lv_list. It closes the loading dialog on both success and error.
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

import kotlinx.android.synthetic.main.activity_turn_student_search.*

import org.jetbrains.anko.startActivity

class TeacherTrainActivityGetDataRequest(private val activity: BaseActivity,
                              private val showToast:Boolean,
                              helper:RequestHelper,
                              private val owner:TeacherTrainActivity):
        ResultDataSubscriber<TeacherTrain>(helper){

    /**
     * Page 1 clears datas first. A reply is appended only when total differs from the rows already
     * held: with 10 held and a total of 10, the no-more text shows instead, and a total of 0 shows
     * the empty text.
     */
    override fun onSuccess(total: Int, list: ArrayList<TeacherTrain>) {

        owner.lv_list.isRefreshing = false
        if (owner.page == 1){
            owner.datas.clear()
        }

        when {
            total==0 -> owner.lv_list.setLoadMoreText("暂无数据")
            total==owner.datas.size -> owner.lv_list.setLoadMoreText("没有更多")
            else -> owner.datas.addAll(list)
        }


        owner.adapter.notifyDataSetChanged()


        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: TeacherTrain?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean = showToast

    /**
     * Stops the refresh spinner. On the fixed login-failure message it removes the saved userId,
     * opens MainActivity and then LoginActivity, and finishes HuachuangApp.mainActivity.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lv_list.isRefreshing = false
        if (owner.page > 1) owner.page--
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
