/*
 * Shows a web page whose URL and title come from the launching intent. The stored "userId" value
 * is sent both as a Bearer Authorization header on the first load and as a "jwt" cookie for the
 * URL's host. A WebViewClient keeps every link inside this WebView and shows a loading dialog from
 * page start until page finish. A WebChromeClient copies page titles into the activity title and
 * sends file-input requests to SelectPhotoDialog, holding the page's callback in mUploadMessage
 * until onActivityResult answers it. The back key steps through the WebView history before leaving
 * the activity.
 */
package com.obdera.assistant.ui.chuxiong

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.R

import java.io.File
import java.net.URL
import java.util.HashMap

import org.jetbrains.anko.startActivityForResult

class WebViewActivity : TransparentStatusBarActivity() {
    /**
     * The page's pending file-input callback; it is set in onShowFileChooser and reset to null
     * after onActivityResult answers it, so each callback gets exactly one answer.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code used both to launch SelectPhotoDialog and to recognise its result in
     * onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 2021
    private val webView by lazy { findViewById<WebView>(R.id.webView) }

    private fun getToken(): String {
        // The text after "Bearer" is the stored "userId" preference, the same value setAuthCookie
        // sends as the jwt cookie.
        return "Bearer ${SPUtils.instance().getString("userId")}"
    }

    override fun finishWhenCancelDialog(): Boolean {
        return false
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        with(webView.settings) {
            javaScriptEnabled = true
            //通过js打开新窗口
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                setTitle(title)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                mUploadMessage = filePathCallback;
                if (fileChooserParams != null) {
                    // Picks the dialog mode: more than one accepted type gives "file", otherwise
                    // capture enabled gives "capture", otherwise "image"; for example, one accept
                    // type with capture on gives "capture".
                    if (fileChooserParams.acceptTypes.size > 1) {
                        startActivityForResult<SelectPhotoDialog>(FILECHOOSER_RESULTCODE, "type" to "file");
                    } else if (fileChooserParams.isCaptureEnabled) {
                        startActivityForResult<SelectPhotoDialog>(FILECHOOSER_RESULTCODE, "type" to "capture");
                    } else {
                        startActivityForResult<SelectPhotoDialog>(FILECHOOSER_RESULTCODE, "type" to "image");
                    }
                }

                // Returning true tells WebView the app will answer filePathCallback; when
                // fileChooserParams is null nothing is launched and the callback just stays
                // stored.
                return true
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.isEmpty(url)) {
                    // Every non-empty URL loads in this same WebView, and returning true keeps
                    // other apps from handling it; these loads carry only the cookie, not the
                    // Authorization header.
                    webView.loadUrl(url)
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Skips the loading dialog once the activity is destroyed, since a page can still
                // start loading after that.
                if (!isDestroyed) {
                    showDialog()
                }
            }
        }
        webView.clearCache(true)
        val auth = getToken()
        val url = intent.getStringExtra("url")
        val header = HashMap<String,String>()
        header["Authorization"]=auth
        // The cookie is written before loadUrl so the first request already carries it alongside
        // the header.
        setAuthCookie()
        webView.loadUrl(url, header)
    }

    override fun initClick() {

    }

    override fun setContentView() = R.layout.activity_web_view

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back navigates WebView history while there is any; only with no history left does the
        // default handling close the activity.
        return if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    //认证后保存cookie
    private fun setAuthCookie() {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        val uri = URL(intent.getStringExtra("url"))
        val auth = "jwt=${SPUtils.instance().getString("userId")}"
        manager.setCookie("${uri.protocol}://${uri.host}", auth)
        manager.flush()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A path is read only when the dialog returned RESULT_OK with data; a cancel or
            // missing data leaves it null.
            val filePath = if (data != null && resultCode == RESULT_OK) data.getStringExtra("path") else null
            if (filePath!=null){
                Uri.fromFile(File(filePath))
                val uriList = mutableListOf(Uri.fromFile(File(filePath)))
                mUploadMessage?.onReceiveValue(uriList.toTypedArray())
            }else{
                // Cancelled or empty picks are answered with an empty array so the page's file
                // input still completes.
                mUploadMessage?.onReceiveValue(arrayOf<Uri>())
            }
            mUploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
