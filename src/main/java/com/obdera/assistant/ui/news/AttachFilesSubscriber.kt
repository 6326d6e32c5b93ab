/*
 * Builds the attachment list on the news detail screen from the newsFile response and handles its
 * errors. Each returned file becomes an inflated row in ll_content with an AttachFileClickListener
 * holding this subscriber, so later steps reach NewsDetailActivity through newsActivity. Every
 * callback closes the loading dialog. A login-expired message clears the stored user and returns
 * to login.
 */
package com.obdera.assistant.ui.news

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
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.startActivity

class AttachFilesSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, val newsActivity: NewsDetailActivity) : ResultDataSubscriber<AttachFile>(helper) {
    override fun onSuccess(i: Int, list: ArrayList<AttachFile>) {
        if (list.isEmpty()) {
            // With no attachments, the section heading is hidden and no rows are added.
            newsActivity.findViewById<TextView>(R.id.tv_title_1).gone()
        } else {
            list.forEach {
                val item = newsActivity.layoutInflater.inflate(R.layout.item_res, null)
                item.findViewById<TextView>(R.id.tv_name).text = it.name
                newsActivity.findViewById<LinearLayout>(R.id.ll_content).addView(item)
                item.setOnClickListener(AttachFileClickListener(it, this))
            }
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: AttachFile?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // 登录失效：清除用户并跳转登录
        if (msg == "未登录或登录失效") {
            // Order matters: MainActivity is started first so LoginActivity lands above it. Then
            // the instance held in HuachuangApp.mainActivity is finished, if there is one.
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
