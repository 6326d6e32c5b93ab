/*
 * Appends each role-list reply to the activity's `roleList`, which the third filter reads when it
 * opens, and dismisses the dialog. On error it runs the base handling, stops the list spinner and
 * closes the dialog. If the message shows an expired login, it removes the stored user id, starts
 * the main and login screens, and finishes the main activity held by the application.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_common_three_search_checkall.*
import org.jetbrains.anko.startActivity

class ChooseTeacherSearchRoleListSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, internal var owner: ChooseTeacherSearchActivity
                                            , host: ChooseTeacherSearchActivity) : ResultDataSubscriber<Role>(helper) {


    override fun onSuccess(count: Int, list: ArrayList<Role>) {
        owner.roleList.addAll(list)
        owner.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: Role?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lv_list.setRefreshing(false)
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance()
                    .remove("userId")
                    .apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
