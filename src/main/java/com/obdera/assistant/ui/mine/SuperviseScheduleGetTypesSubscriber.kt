/*
 * Receives the supervision type list for SuperviseScheduleActivity and appends it to the
 * activity's types, which back the type filter. Only the single-value callback adds data; the list
 * callback just dismisses the dialog. On the logged-out message it removes the stored userId,
 * opens MainActivity and then LoginActivity on top, and finishes the recorded main activity.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.network.entity.CommonType
import org.jetbrains.anko.startActivity

class SuperviseScheduleGetTypesSubscriber(private val activity: BaseActivity, private val isShowToast: Boolean, rh: RequestHelper?, private val owner: SuperviseScheduleActivity) : ResultDataSubscriber<ArrayList<CommonType>>(rh) {
    override fun onSuccess(total: Int, list: ArrayList<ArrayList<CommonType>>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: ArrayList<CommonType>?) {
        data?.let {
            // Appends without clearing, so each response adds to any types already held.
            owner.types.addAll(it)
        }
        activity.dismissDialog()
    }


    override fun isShowToast(): Boolean {
        return isShowToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        when (msg) {
            "未登录或登录失效" -> {
                SPUtils.instance().remove("userId").apply()
                activity.startActivity<MainActivity>()
                activity.startActivity<LoginActivity>()
                HuachuangApp.mainActivity?.finish()
            }
        }
    }
}
