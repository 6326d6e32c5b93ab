/*
 * Applies a news-list page to NewsListFragment: it stops the refresh spinner, clears datas when
 * page is 1, then either appends the page or sets a footer text, and notifies the adapter. On
 * failure it stops the spinner and steps page back so the next load-more repeats that page. On the
 * not-logged-in message it also clears the saved user id and opens login.
 */
package com.obdera.assistant.ui.news

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.News
import com.obdera.assistant.ui.accout.LoginActivity

class NewsListSubscriber(private val fragment: BaseFragment,
                         private val showToast: Boolean,
                         helper: RequestHelper,
                         private val newsListFragment: NewsListFragment,
                         private val extra: NewsListFragment) :
        ResultDataSubscriber<News>(helper) {
    override fun onSuccess(total: Int, datas: ArrayList<News>) {
        fragment.dismissDialog()
        newsListFragment.lvList.isRefreshing = false
        if (newsListFragment.page == 1) {
            newsListFragment.datas.clear()
        }
        // A total of 0 shows the no-data text. A total equal to the current size (20 loaded of 20)
        // shows the no-more text and adds nothing. Any other total appends the page.
        if (total == 0) {
            newsListFragment.lvList.loadMoreText = "暂无数据"
        } else if (total == newsListFragment.datas.size) {
            newsListFragment.lvList.loadMoreText = "没有更多"
        } else {
            newsListFragment.datas.addAll(datas)
        }
        newsListFragment.adapter.notifyDataSetChanged()
    }

    override fun onSuccess(msg: String?, data: News?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        newsListFragment.lvList.isRefreshing = false
        if (newsListFragment.page > 1) newsListFragment.page -= 1
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }
}
