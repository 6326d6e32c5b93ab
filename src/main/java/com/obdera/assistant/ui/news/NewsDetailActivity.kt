/*
 * Shows one news item from the "data" extra: title, author and time, the HTML body in a WebView,
 * and the attachment list. The body load and the attachment request both start in initView, and
 * each finished page triggers readNews.
 */
package com.obdera.assistant.ui.news

import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.News

class NewsDetailActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_news_detail

    private val data by lazy {
        intent.getSerializableExtra("data") as News
    }

    override fun initClick() {

    }

    override fun initView() {
        setTitle("详情")
        findViewById<TextView>(R.id.tv_title).text = data.title
        // Only the first 16 characters of created are shown, so created must be at least that long
        // or substring throws.
        findViewById<TextView>(R.id.tv_name_time).text = String.format("作者：%s  %s", data.authorName, data.created.substring(0,16))

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            //支持缩放
            setSupportZoom(true)
            textZoom = 200
            //自适应屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        webView.webChromeClient = NewsDetailChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Any non-empty link reloads in this same WebView. Returning true in both branches
                // means an empty URL is dropped rather than handed to the system.
                return if (!TextUtils.isEmpty(url)) {
                    findViewById<WebView>(R.id.webView).loadUrl(url)
                    true
                } else {
                    true
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished page, including links followed inside the WebView, so
                // readNews may be sent more than once.
                readNews()
            }
        }

        // The article body is HTML held in content, not a URL; it is loaded as-is with the
        // charset given so non-ASCII text decodes as UTF-8.
        webView.loadDataWithBaseURL(null, data.content, "text/html", "utf-8", null)
        getData()
    }

    private fun readNews() {
        HttpManager.readNews(data.id)
            .defaultScheduler()
            .subscribe(ReadNewsSubscriber(this, true, this))
    }

    private fun getData() {
        HttpManager.newsFile(data.id).defaultScheduler().subscribe(AttachFilesSubscriber(this, true, this, this))

    }
}
