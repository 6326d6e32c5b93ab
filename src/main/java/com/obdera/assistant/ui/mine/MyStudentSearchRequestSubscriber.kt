/*
 * Delivers a paged Student reply into MyStudentSearchActivity. It stops the refresh spinner,
 * replaces datas on page 1 or appends on later pages, sets the footer text and redraws the
 * adapter. On error it undoes a load-more page advance. When the message reports an expired login,
 * it removes the stored userId and opens MainActivity and then LoginActivity.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity

class MyStudentSearchRequestSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, private val searchActivity: MyStudentSearchActivity, activity1: MyStudentSearchActivity) : ResultDataSubscriber<Student>(helper) {

    override fun onSuccess(count: Int, list: ArrayList<Student>) {
        searchActivity.lv_list.isRefreshing = false
        if (searchActivity.page == 1) {
            searchActivity.datas.clear()
        }

        // Only the else branch adds rows. A count of 0 sets the empty message, and a count equal
        // to the rows already held sets the no-more message. Example: if page 1 held all 15 rows,
        // a page 2 reply with count 15 shows "no more".
        when(count) {
            0-> searchActivity.lv_list.loadMoreText = "暂无数据"
            searchActivity.datas.size -> searchActivity.lv_list.loadMoreText = "没有更多"
            else -> searchActivity.datas.addAll(list)
        }


        searchActivity.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Student?) {
        activity.dismissDialog()

    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        searchActivity.lv_list.isRefreshing = false
        if (searchActivity.page > 1) searchActivity.page -= 1
        activity.dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }


}
