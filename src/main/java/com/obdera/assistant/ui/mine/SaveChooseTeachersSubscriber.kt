/*
 * Handles the reply to a request that returns no payload, and closes the activity's loading dialog
 * on every outcome. A single-result success makes the choosing screen reload its data. On error,
 * the base handling runs first, then the session-expiry case logs the user out.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.startActivity

class SaveChooseTeachersSubscriber(val activity: BaseActivity, val showToast: Boolean,helpr: RequestHelper,val choosedStudentActivity: ChoosedStudentActivity): ResultDataSubscriber<JsonNull>(helpr)  {
    /**
     * List-form success only closes the dialog and does not reload the screen.
     */
    override fun onSuccess(code: Int, list: java.util.ArrayList<JsonNull>) {
        activity.dismissDialog()

    }

    override fun onSuccess(msg: String?, data: JsonNull?) {

        // Reloads the screen so it shows the saved choices.
        choosedStudentActivity.getData()
        activity.dismissDialog()

    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: clear the stored user and send the user back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started before LoginActivity, so login opens on top of a fresh main
            // screen, and the old main instance is then finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()

        }
    }

}
