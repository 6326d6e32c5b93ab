/*
 * Handles the attachment-list response for TaskDetailActivity. It adds one clickable row per file
 * to the host's file container, and each row starts the AttachItemClickListener →
 * AttachPermissionConsumer → AttachDownloadCallback chain. It also dismisses the progress dialog
 * on every path, and on a fixed login-failure message it clears the stored user id and routes to
 * the login flow.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_task_description.*
import kotlinx.android.synthetic.main.item_res.view.*
import org.jetbrains.anko.startActivity

 class AttachFileSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, val host: TaskDetailActivity)
    : ResultDataSubscriber<AttachFile>(helper) {
    override fun onSuccess(i: Int, list: ArrayList<AttachFile>) {
        // With no files, the attachments heading is hidden and no rows are added.
        if (list.isEmpty()) {
            gone(host.tv_title_4)
        } else {
            list.forEach {
                it as AttachFile
                // Each row is inflated without a parent and then appended, so rows stack in the
                // order the server returned them.
                val view = host.layoutInflater.inflate(R.layout.item_res, null)
                view.tv_name.text = it.name
                host.ll_file_1.addView(view)
                // The listener holds this subscriber so later steps can reach the host activity
                // through it.
                view.setOnClickListener(AttachItemClickListener(it, this))
            }
        }

        activity.dismissDialog()
    }

    /**
     * A single-object response does not change the screen and only closes the dialog.
     */
    override fun onSuccess(msg: String, data: AttachFile?) {
        data as AttachFile?

        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()

        // Only an exact match on this message removes "userId", opens MainActivity and then
        // LoginActivity, and finishes the stored main activity.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
