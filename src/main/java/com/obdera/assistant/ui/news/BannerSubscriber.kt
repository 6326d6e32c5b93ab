/*
 * Handles the banner request's response for NewsFragment. A list result dismisses the loading
 * dialog, appends the news items to the fragment's banners list and starts the banner with their
 * images. An error dismisses the dialog and lets the base class report it. For the not-logged-in
 * message it also clears the saved user id and opens login.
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
import kotlinx.android.synthetic.main.fragment_news.*

class BannerSubscriber(private val fragment: BaseFragment,
                       private val showToast: Boolean,
                       helper: RequestHelper,
                       private val newsFragment: NewsFragment) :
    ResultDataSubscriber<News>(helper){
    override fun onSuccess(total: Int, datas: ArrayList<News>) {
        fragment.dismissDialog()
        newsFragment.banners.addAll(datas)
        // Thumbs that start with "http" are used as given, and any other thumb gets the
        // application's path prepended: "/a.jpg" becomes path + "/a.jpg".
        newsFragment.banner.setImages(newsFragment.banners.map { if(it.thumb.startsWith("http")) it.thumb else HuachuangApp.path+it.thumb }).start()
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

        if(msg=="未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }
}
