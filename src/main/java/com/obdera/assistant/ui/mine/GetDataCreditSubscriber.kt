/*
 * Shows the credit totals for the chosen section on StudyProgressActivity: the object result
 * carries "need" and "done" counts, which fill three text views with need, done and their
 * difference, and each callback closes the loading dialog. On an error whose message matches the
 * session-expired text, it removes the stored userId, opens the main and login screens and
 * finishes the app's main activity.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optInt

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_study_progress.*

import org.jetbrains.anko.startActivity

/**
 * Its caller passes the same StudyProgressActivity as both activity and host: activity handles the
 * dialog and navigation, and host's views receive the data.
 */
class GetDataCreditSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper,
                        private val host: StudyProgressActivity) : ResultDataSubscriber<JsonObject>(helper = helper) {
    override fun isShowToast() = showToast

    /**
     * The list form of the result carries no credit data here, so it only closes the dialog.
     */
    override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: JsonObject?) {
        val dataMap = data
        if(dataMap != null){
            val need = dataMap.optInt("need")
            val done = dataMap.optInt("done")
            host.tv_term_credit.text = need.toString()
            host.tv_got_credit.text = done.toString()
            // The remaining credit is derived, not read: need 30 and done 12 show 18, and done
            // above need shows a negative number.
            host.tv_un_credit.text = (need - done).toString()
        }
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: clear the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // LoginActivity is started last, so it opens above the new main screen.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
