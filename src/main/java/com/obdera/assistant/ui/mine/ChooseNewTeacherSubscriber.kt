/*
 * Applies a TeacherList reply to a ChooseNewTeacherActivity. It hides the dialog and the refresh
 * spinner, then replaces or extends the rows depending on the page. On error it rolls back the
 * page counter.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherList

class ChooseNewTeacherSubscriber(private val activity: BaseActivity, helper: RequestHelper, private val teacherActivity: ChooseNewTeacherActivity): ResultCommonSubscriber<TeacherList?>(helper){
    override fun onSuccess(result: TeacherList?) {
            teacherActivity.dismissDialog()
        teacherActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // A null result only stops the spinners; the rows and adapter stay as they were.
        if (result!=null){

            if (teacherActivity.page == 1) {
                teacherActivity.datas.clear()
            }
            if (result.total == 0) {
                teacherActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setLoadMoreText("暂无可选老师")
            } else {
                // total is compared with the rows held before appending. A page that arrives once
                // all total rows are present is dropped, and the end text is shown instead.
                if (result.total == teacherActivity.datas.size) {
                    teacherActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setLoadMoreText("没有更多")
                } else {
                    teacherActivity.datas.addAll(result.rows)
                }
            }
            teacherActivity.adapter.notifyDataSetChanged()
        }
    }


    /**
     * On failure the base handling runs, then refreshing and the dialog are reset.
     */
    override fun onError(t: Throwable) {
        super.onError(t)
        teacherActivity.dismissDialog()
        teacherActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // Keeps page in step with the rows actually loaded, so the next load-more asks for the
        // failed page again; page 1 is never lowered.
        if (teacherActivity.page > 1) teacherActivity.page--
    }
}
