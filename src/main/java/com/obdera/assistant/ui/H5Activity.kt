package com.obdera.assistant.ui

import android.os.Bundle

import cn.sinata.xldutils.activity.WebViewActivity

import com.github.zackratos.ultimatebar.UltimateBar
import com.obdera.assistant.R

import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource

/**
 * Reuses the library's web-view screen and only restyles its title bar and status bar.
 */
class H5Activity : WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These calls need titleBar, so they must run after super.onCreate has built it.
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.setBackgroundColorResource(R.color.transparent)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)
        UltimateBar.with(this).create().immersionBar()
    }

}
