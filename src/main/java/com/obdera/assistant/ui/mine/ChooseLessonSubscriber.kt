/*
 * Applies one reply of the course list to a ChooseLessonActivity, or rolls back its paging on
 * failure. The list callback clears rows on page 1, then either appends the page or shows an end
 * text, and every path ends by hiding the progress dialog.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.startActivity

class ChooseLessonSubscriber(private val activity: BaseActivity,private val showToast: Boolean, helper: RequestHelper,private val lessonActivity: ChooseLessonActivity, activity2: ChooseLessonActivity):  ResultDataSubscriber<Course>(helper){
    override fun onSuccess(count: Int, list: ArrayList<Course>) {
        lessonActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // Page 1 means a refresh or a new search, so old rows are replaced rather than extended.
        if (lessonActivity.page == 1) {
            lessonActivity.datas.clear()
        }
        if (count == 0) {
            lessonActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setLoadMoreText("暂无可调整课程")
        } else {
            // count is the server total, compared with the rows held before appending. For
            // example, with 20 rows held and a total of 25 the page is appended; once 25 are held,
            // a further page is dropped and "没有更多" is shown.
            if (count == lessonActivity.datas.size) {
                lessonActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setLoadMoreText("没有更多")
            } else {
                lessonActivity.datas.addAll(list)
            }
        }
        lessonActivity.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }
    override fun onSuccess(msg: String, data: Course?) {
        activity.dismissDialog()
    }
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        lessonActivity.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // Undoes the page++ from onLoadMore so the next scroll asks for the same page again; page
        // 1 is never lowered.
        if (lessonActivity.page > 1) {
            lessonActivity.page--
        }
        activity.dismissDialog()
        // For a lost login, the stored userId is removed, a fresh main screen opens with the login
        // screen above it, and the previously held main activity is finished.
        if (msg == "未登录或登录失效") {

                SPUtils.instance().remove("userId").apply()
                activity.startActivity<MainActivity>()
                activity.startActivity<LoginActivity>()
                HuachuangApp.mainActivity?.finish()

        }

    }
}
