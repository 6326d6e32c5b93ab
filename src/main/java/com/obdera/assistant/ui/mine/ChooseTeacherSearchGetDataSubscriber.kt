/*
 * Handles each teacher-list reply for the search activity by writing into the activity's shared
 * `datas`, selection and footer text. A first-page reply resets the list: in "add" mode it is
 * seeded with the teachers passed in, and otherwise the selection is cleared. A failed reply stops
 * the spinner, and a message showing an expired login clears the stored user id and sends the user
 * to the login screen.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_common_three_search_checkall.*
import org.jetbrains.anko.startActivity

class ChooseTeacherSearchGetDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, internal var owner: ChooseTeacherSearchActivity
                                           , host: ChooseTeacherSearchActivity) : ResultDataSubscriber<TeacherData>(helper) {


    override fun onSuccess(count: Int, list: ArrayList<TeacherData>) {
        owner.lv_list.setRefreshing(false)
        if (owner.page == 1) {
            owner.datas.clear()
            if (owner.type == "add") {
                owner.datas.addAll(owner.teacherList)
            } else {
                owner.adapter.checked.clear()
            }
        }
        // The reply's total count chooses the footer. For example, in edit mode with 2 passed-in
        // teachers, 8 loaded rows and a count of 10, the footer reports 10 in total. Rows from
        // the reply are appended only in the last branch, after dropping any teacher already keyed
        // in `mapList`.
        if (count == 0) {
            owner.lv_list.loadMoreText = "暂无可选老师"
        } else if (owner.type == "edit" && count == owner.datas.size + owner.teacherList.size) {
            owner.lv_list.loadMoreText = "没有更多 共" + count + "条"
        } else if (count == owner.datas.size) {
            owner.lv_list.loadMoreText = "没有更多 共" + count + "条"
        } else {
            val l = ArrayList<TeacherData>()
            for (data in list) {
                val s = owner.mapList[data.teacherId]
                if (s == null || s.isEmpty()) {
                    l.add(data)
                }
            }
            owner.datas.addAll(l)
        }
        // Resets the bulk button to select-all after each load, since new rows are not part of any
        // earlier select-all.
        owner.checkAllFlag = true
        owner.adapter.notifyDataSetChanged()
        owner.changeText()
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String, data: TeacherData?) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Runs the base error handling first, then stops the spinner and dismisses the dialog before
     * checking for the login-expired message.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lv_list.setRefreshing(false)
        if (owner.page > 1) owner.page--
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance()
                    .remove("userId")
                    .apply()
            activity.startActivity<MainActivity>()
            // Starts the main screen and then the login screen above it, and finishes the main
            // activity instance held by the application.
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
