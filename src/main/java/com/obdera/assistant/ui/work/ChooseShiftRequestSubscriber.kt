/*
 * Handles the shift-list response for ChooseShiftActivity. A list result replaces the activity's
 * shift data and labels together, and shows an empty-list text when no shifts come back. Errors go
 * through the base handling first. On the session-expired message, the stored user id is cleared
 * and the user is sent to login. Both success handlers and the error handler dismiss the
 * activity's loading dialog.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.ArrayList

import org.jetbrains.anko.startActivity

/**
 * @description 请求处理封装，方便提示内容处理
 */
class ChooseShiftRequestSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, val shiftActivity: ChooseShiftActivity) : ResultDataSubscriber<Shift>(helper) {

    override fun isShowToast(): Boolean {
        // Set at construction; ChooseShiftActivity passes true.
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Exact text match, so any other error message takes only the base handling.
        if (msg.equals("未登录或登录失效")){
            SPUtils.instance().remove("userId").apply()
            // MainActivity starts before LoginActivity so the login screen sits on top. After
            // that, the MainActivity instance held by HuachuangApp, if there is one, is finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

    /**
     * A single-object result only closes the dialog and leaves the lists unchanged.
     */
    override fun onSuccess(msg: String?, data: Shift?) {
        activity.dismissDialog()
    }

    override fun onSuccess(code: Int, list: ArrayList<Shift>) {
        // Both lists are cleared and refilled from the same response, so names stay aligned with
        // shifts by position.
        shiftActivity.datas.clear()
        shiftActivity.strings.clear()
        shiftActivity.datas.addAll(list)
        shiftActivity.strings.addAll(list.map { it.name })
        shiftActivity.adapter.notifyDataSetChanged()
        if (shiftActivity.datas.isEmpty()) {
            // Shown in the list's load-more area when the response contains no shifts.
            shiftActivity.lvList.setLoadMoreText("没有可选班次")
        }
        activity.dismissDialog()
    }
}
