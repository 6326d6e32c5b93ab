/*
 * Builds the news screen once it first becomes visible: it sets up the title bar and banner, then
 * fires the banner and news-type requests. The fragment passes itself as dialog host, request
 * helper and target. Those subscribers therefore write straight into banners and types and wire up
 * the banner images and the tabbed view pager.
 */
package com.obdera.assistant.ui.news

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.News
import com.obdera.assistant.network.entity.NewsType
import com.obdera.assistant.uitls.FrescoImageLoader
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_news.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * 新闻资讯
 */
class NewsFragment :BaseFragment(){
    override fun contentViewId()=R.layout.fragment_news

    internal val banners = ArrayList<News>()
    internal val types = ArrayList<NewsType>()
    override fun onFirstVisibleToUser() {
        titleBar.titleView.text = "信息"
        titleBar.titleView.textColorResource = R.color.white
        titleBar.showLeft(false)
        banner.setImageLoader(FrescoImageLoader())
        banner.setOnBannerListener(object :OnBannerListener{
            override fun OnBannerClick(position: Int) {
               // The click position indexes banners, which holds the items in the same order as
               // the images handed to the banner.
               activity?.startActivity<NewsDetailActivity>("data" to banners[position])
            }
        })

        view_pager.offscreenPageLimit=5
        getBanner()
        getNewsType()
    }

    private fun getBanner() {
        HttpManager.newsBanner().defaultScheduler().subscribe(
            BannerSubscriber(this,true,this,this)
        )
    }
    private fun getNewsType(){
        HttpManager.newsType().defaultScheduler().subscribe(
            NewsTypeSubscriber(this,true,this,this)
        )
    }
}
