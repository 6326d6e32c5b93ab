/*
 * Handles replies to the staff-list request and writes them straight into ChooseStaffActivity's
 * public fields. For page 1 it clears the rows, and in "add" mode it seeds them with the
 * preselected staff. It then either sets an end-of-list footer or appends the server rows that are
 * not preselected. On error it rolls the page back, and the session-expired message sends the user
 * to login.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity

class ChooseStaffActivityDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val owner: ChooseStaffActivity) : ResultDataSubscriber<Staff>(helper) {
    /**
     * count is the server's total, and list holds only the rows of the requested page.
     */
    override fun onSuccess(count: Int, list: ArrayList<Staff>) {
        owner.lv_list.setRefreshing(false)
        if (owner.page == 1) {
            owner.datas.clear()
            if(owner.type=="add"){
                owner.datas.addAll(owner.studentList)
            }

        }
        // The branches below compare the server total with the rows already shown, to decide
        // whether more pages remain. For example, in "edit" mode with 2 preselected, count 10 and
        // 8 shown rows means everything is loaded.
        if(count==0)
            owner.lv_list.setLoadMoreText("暂无可选学生")
        else if (owner.type=="edit"&&count == owner.datas.size + owner.studentList.size)
            owner.lv_list.setLoadMoreText("没有更多 共${count}条")
        else if (count == owner.datas.size)
            owner.lv_list.setLoadMoreText("没有更多 共${count}条")
        else {
            // Each preselected id is recorded in mapList before filtering. For example, with
            // preselected ids {1,2} and a page holding 1, 3 and 4, only 3 and 4 are appended.
            val notPreselected = ArrayList<Staff>()
            owner.studentList.forEach {
                owner.mapList[it.id] = it.id
            }
            list.forEach {
                if (owner.mapList[it.id].isNullOrEmpty()) {
                    notPreselected.add(it)
                }
            }
            owner.datas.addAll(notPreselected)
        }
        owner.adapter.notifyDataSetChanged()
        activity.dismissDialog()

    }

    /**
     * The single-object callback only closes the loading dialog.
     */
    override fun onSuccess(msg: String?, data: Staff) {
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        owner.lv_list.setRefreshing(false)
        // This undoes the load-more increment, so the next attempt asks for the same page again.
        // Page 1 is never lowered.
        if (owner.page > 1) owner.page--
        activity.dismissDialog()
        // The check matches the server's exact message text. It removes the stored userId and
        // starts MainActivity and then LoginActivity, so login ends up on top. It also finishes
        // the activity held in HuachuangApp.mainActivity, if any.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }
}
