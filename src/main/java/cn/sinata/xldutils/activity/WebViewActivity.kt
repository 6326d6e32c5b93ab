/*
 * onCreate builds the WebView in code and passes it to TitleActivity's setContentView, which
 * places it under the title bar. Back steps through the page history before leaving the screen.
 * The view is destroyed together with the activity.
 */
package cn.sinata.xldutils.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page of the "url" extra under a title bar with the "title" extra.
 */
open class WebViewActivity : TitleActivity() {

    protected lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        // This assignment goes through TitleActivity.setTitle, which also writes the text into the
        // title bar. A missing extra gives an empty title.
        title = intent.getStringExtra("title")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        // onBackPressed first walks back through the pages visited in the WebView and closes the
        // activity only when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
