/*
 * Handles the reply to submitting the activity. On success it shows a toast, sets RESULT_OK on the
 * AddActivityActivity given as parent and closes it. On every outcome it dismisses the progress
 * dialog of the given activity. An error whose message marks an expired login also clears the
 * stored user id and sends the user through MainActivity to LoginActivity.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class SubmitSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val parent: AddActivityActivity) : ResultDataSubscriber<JsonNull>(helper) {
    override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
        // A list reply only dismisses the dialog; the form stays open.
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: JsonNull?) {
        data as JsonNull?
        parent.apply {
            myToast("提交成功")
            // RESULT_OK is set before finish so that the caller's onActivityResult sees success.
            setResult(Activity.RESULT_OK)
            finish()
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // The base class handles the error first; the dialog is then closed for every error code.
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: clear the login and go back to the login screen
        if(msg == "未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started before LoginActivity, so the login screen sits on top of it.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
