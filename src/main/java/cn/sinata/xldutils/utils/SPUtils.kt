/*
 * There is one shared SPUtils per application object, and instance() rebuilds it when
 * BaseApplication.instance changes. Every put and remove goes through a single editor that the
 * instance creates lazily. Writes from different callers therefore pile up until some caller's
 * apply() writes them all and drops the editor.
 */
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils.application.BaseApplication

/**
 * SharedPreferences named by BaseApplication.getSPName(). put/remove chain on one editor
 * until apply().
 */
class SPUtils private constructor(private val sp: SharedPreferences) {

    companion object {
        private var sInstance: SPUtils? = null
        private var sApp: BaseApplication? = null

        fun instance(): SPUtils {
            val app = BaseApplication.instance
            // The application is compared by identity, so a different application object gets
            // preferences opened from itself.
            if (sInstance == null || sApp !== app) {
                sApp = app
                sInstance = SPUtils(app.getSharedPreferences(app.getSPName(), Context.MODE_PRIVATE))
            }
            return sInstance!!
        }
    }

    private var editor: SharedPreferences.Editor? = null

    private fun edit(): SharedPreferences.Editor {
        if (editor == null) {
            editor = sp.edit()
        }
        return editor!!
    }

    /**
     * The elvis operator keeps the return type non-null whatever the platform call returns.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    fun put(key: String, value: String?): SPUtils {
        // A null value is accepted, and SharedPreferences treats putString with null like remove.
        edit().putString(key, value)
        return this
    }

    fun put(key: String, value: Boolean): SPUtils {
        edit().putBoolean(key, value)
        return this
    }

    fun put(key: String, value: Int): SPUtils {
        edit().putInt(key, value)
        return this
    }

    fun put(key: String, value: Long): SPUtils {
        edit().putLong(key, value)
        return this
    }

    fun remove(key: String): SPUtils {
        edit().remove(key)
        return this
    }

    fun apply() {
        // Reads through sp keep seeing the old values until this runs. With no pending editor it
        // does nothing.
        editor?.apply()
        editor = null
    }
}
