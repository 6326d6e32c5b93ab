/*
 * Turns the news-type list into tabs on NewsFragment: each type gets a NewsListFragment keyed by
 * its id, and a pager adapter serves those fragments. The tab view is then bound to the pager with
 * the type names as titles. An empty list only shows a toast. Errors dismiss the dialog and go
 * through the base handler. For the not-logged-in message they also clear the saved user id, open
 * login and finish the main activity.
 */
package com.obdera.assistant.ui.news

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.NewsType
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.fragment_news.*

class NewsTypeSubscriber(private val fragment: BaseFragment,
                       private val showToast: Boolean,
                       helper: RequestHelper,
                       private val newsFragment: NewsFragment) :
    ResultDataSubscriber<NewsType>(helper){
    override fun onSuccess(total: Int, datas: ArrayList<NewsType>) {
        fragment.dismissDialog()
        if(!datas.isEmpty()) {
            newsFragment.types.addAll(datas)

            // Fragments are built once here, in the same order as types, so tab index i shows
            // types[i].
            val fragments = newsFragment.types.map { NewsListFragment.newInstance(it.id) }

            newsFragment.view_pager.adapter = object : FragmentPagerAdapter(newsFragment.childFragmentManager) {
                // The empty override skips the base class's removal, so each page's fragment stays
                // attached and keeps its list and page number when swiped away.
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // pages are kept alive instead of being destroyed
                }

                override fun getItem(p0: Int): NewsListFragment {
                    return fragments[p0]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

            }
            with(newsFragment) {
                tabView.setViewPager(view_pager, types.map { it.name }.toTypedArray())
                tabView.currentTab = 0
            }
        }else{
            newsFragment.myToast("暂无数据展示！")
        }
    }

    override fun onSuccess(msg: String?, data: NewsType?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)

        if(msg=="未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }
}
