package cn.sinata.xldutils.application

import android.app.Application
import cn.sinata.xldutils.xldUtils
import com.facebook.drawee.backends.pipeline.Fresco

abstract class BaseApplication : Application() {

    companion object {
        // App-wide context, set in onCreate.
        lateinit var instance: BaseApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Fresco.initialize(this)
        xldUtils.initFilePath()
    }

    // Name of the SharedPreferences file used by SPUtils.
    abstract fun getSPName(): String
}
