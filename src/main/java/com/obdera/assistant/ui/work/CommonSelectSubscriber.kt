/*
 * Handles the response of the selectable-list request made by CommonUrlSelectActivity. On success
 * it refills the screen's two parallel lists and refreshes its adapter, and on every outcome it
 * closes the loading dialog. An error whose message is the session-expired text also clears the
 * stored user id and sends the user to log in.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class CommonSelectSubscriber(
    private val activity: BaseActivity,
    val showToast: Boolean,
    helper: RequestHelper,
    private val owner: CommonUrlSelectActivity
) : ResultDataSubscriber<CommonType>(helper) {
    /**
     * datas and strings are cleared and refilled together so that one index names the same entry
     * in both, which the screen's click handler relies on.
     */
    override fun onSuccess(code: Int, list: ArrayList<CommonType>) {
        owner.datas.clear()
        owner.strings.clear()

        owner.datas.addAll(list)
        owner.strings.addAll(owner.datas.map { it.name })
        owner.adapter.notifyDataSetChanged()
        if (owner.datas.isEmpty()) {
            owner.lvList.setLoadMoreText("没有可选数据")
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: CommonType?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(errCode: Int, msg: String) {
        super.onError(errCode, msg)
        with(activity) {
            dismissDialog()
            if (msg == "未登录或登录失效") {
                SPUtils.instance().remove("userId").apply()
                startActivity<MainActivity>()
                startActivity<LoginActivity>()
                HuachuangApp.mainActivity?.finish()
            }
        }
    }
}
