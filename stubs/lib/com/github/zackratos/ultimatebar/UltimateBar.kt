// Stand-in for UltimateBar (com.github.zackratos.ultimatebar): small working replacement of the members this app calls.
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class UltimateBar private constructor(private val activity: Activity) {

    // Transparent status bar with the activity's content laid out behind it.
    @Suppress("DEPRECATION")
    fun immersionBar() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    class Builder internal constructor(private val activity: Activity) {
        fun create(): UltimateBar = UltimateBar(activity)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }
}
