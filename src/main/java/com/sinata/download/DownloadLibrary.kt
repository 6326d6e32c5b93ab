package com.sinata.download

import android.app.Application

/**
 * Download support set up once by the application: the app context and the icon shown on
 * download notifications. The attachment screens hand their files to the system viewer
 * (ACTION_VIEW) and call nothing else here.
 */
object DownloadLibrary {

    lateinit var context: Application
        private set
    var iconRes: Int = 0
        private set
    var config: Any? = null
        private set

    fun init(context: Application, iconRes: Int, config: Any?) {
        this.context = context
        this.iconRes = iconRes
        this.config = config
    }
}
