/*
 * Handles the role-based student list reply for MyStudentSearchActivity, reading total and rows
 * from StudentList instead of a separate count and list. It applies the same rules as
 * MyStudentSearchRequestSubscriber for clearing on page 1, footer text and appending. It dismisses
 * no dialog and has no expired-login handling.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import com.obdera.assistant.network.entity.StudentList
import kotlinx.android.synthetic.main.activity_list_seacher.*

/**
 * 简易学生列表搜索的请求
 */
class MyStudentSearchSimpleRequestSubscriber(val activity: BaseActivity, helper: RequestHelper, private val searchActivity: MyStudentSearchActivity) : ResultCommonSubscriber<StudentList>(helper) {


    override fun onSuccess(data: StudentList?) {
        searchActivity.lv_list.isRefreshing = false
        // A null payload only stops the spinner and leaves the list and page unchanged.
        data?.let {

            if (searchActivity.page == 1) {
                searchActivity.datas.clear()
            }

            when(data.total) {
            0-> searchActivity.lv_list.loadMoreText = "暂无数据"
            searchActivity.datas.size -> searchActivity.lv_list.loadMoreText = "没有更多"
            else -> searchActivity.datas.addAll(data.rows)
        }

            searchActivity.adapter.notifyDataSetChanged()
        }

    }


    override fun onError(t: Throwable) {
        super.onError(t)
        searchActivity.lv_list.isRefreshing = false
        if (searchActivity.page > 1) searchActivity.page -= 1
    }


}
