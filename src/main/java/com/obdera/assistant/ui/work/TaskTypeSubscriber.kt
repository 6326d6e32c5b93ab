/*
 * Handles the task-type response for TaskTypeActivity. It appends the returned types and their
 * names to the host's two lists, refreshes the adapter, shows a message when nothing is available,
 * and dismisses the progress dialog on every path. On a fixed login-failure message it clears the
 * stored user id and routes to login.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.TaskType
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

 class TaskTypeSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val host: TaskTypeActivity)
    : ResultDataSubscriber<ArrayList<TaskType>>(helper) {
    /**
     * A list-shaped response leaves the host lists untouched and only closes the dialog.
     */
    override fun onSuccess(i: Int, list: ArrayList<ArrayList<TaskType>>) {
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: ArrayList<TaskType>?) {
        host.dismissDialog()
        if (data != null) {
            host.datas.addAll(data)
            // Names are mapped in the same order as the types are added, which keeps the two host
            // lists aligned.
            host.strings.addAll(data.map { it.name })
            host.adapter.notifyDataSetChanged()
            // The emptiness check runs on the accumulated list, so it fires only when no types are
            // held at all.
            if (host.datas.isEmpty()){
                host.lvList.setLoadMoreText("没有可选类型")
            }
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()

        // An exact match on this message removes "userId", opens MainActivity, then LoginActivity,
        // and finishes the stored main activity.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
