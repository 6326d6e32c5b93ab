/*
 * Handles the training-type reply from getTypes by appending the types to
 * TeacherTrainActivity.types, which the type filter reads each time it is opened.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.startActivity

class TeacherTrainActivityGetTypesRequest(private val activity: BaseActivity,
                             private val showToast:Boolean,
                             helper:RequestHelper,
                             private val owner:TeacherTrainActivity):
       ResultDataSubscriber<ArrayList<CommonType>>(helper){

    /**
     * This list form of the reply adds no types; it only closes the dialog.
     */
    override fun onSuccess(total: Int, list: ArrayList<ArrayList<CommonType>>) {
        activity.dismissDialog()
    }

    /**
     * Types are appended rather than replaced, and a null payload adds nothing.
     */
    override fun onSuccess(msg: String?, data: ArrayList<CommonType>?) {
        data?.let {
            owner.types.addAll(it)
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean = showToast

    /**
     * Uses the same login-failure handling as the data request: it clears userId, opens
     * MainActivity and then LoginActivity, and finishes HuachuangApp.mainActivity.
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
