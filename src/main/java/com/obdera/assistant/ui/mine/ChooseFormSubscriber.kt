/*
 * Handles the activity-forms response. On success it appends the forms to
 * ChooseActivityFormActivity's parallel lists and refreshes the adapter. Both success callbacks
 * and onError dismiss the activity's dialog. An exact session-expired message also clears the
 * stored userId and sends the user to login.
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

open class ChooseFormSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val form: ChooseActivityFormActivity) : ResultDataSubscriber<ArrayList<CommonType>>(helper) {

    /**
     * This list-of-lists callback ignores its data and only dismisses the dialog.
     */
    override fun onSuccess(code: Int, list: ArrayList<ArrayList<CommonType>>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: ArrayList<CommonType>?) {
        if (data != null) {
            form.datas.addAll(data)
            // This step maps all of datas, not just the new batch. Because getData runs once on
            // empty lists, strings stays aligned with datas.
            form.strings.addAll(form.datas.map { it.name })
            form.adapter.notifyDataSetChanged()
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // The message must match exactly. Other errors get only the super handling and the dialog
        // dismissal.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started before LoginActivity, so the login screen opens on top.
            // After that, whatever HuachuangApp.mainActivity holds, if it is not null, is
            // finished.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
