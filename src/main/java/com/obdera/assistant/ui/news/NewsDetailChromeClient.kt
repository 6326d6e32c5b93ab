/*
 * A WebChromeClient with no overrides, giving the news WebView default chrome behaviour.
 */
package com.obdera.assistant.ui.news

import android.webkit.WebChromeClient

class NewsDetailChromeClient : WebChromeClient()
