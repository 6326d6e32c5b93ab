package cn.sinata.xldutils.utils

import android.app.Activity
import android.content.Context
import java.util.Locale

object LanguageUtil {

    // Applies the language/country to the context's resources; an empty language changes nothing.
    @Suppress("DEPRECATION")
    fun changeAppLanguage(context: Context, language: String, country: String) {
        if (language.isEmpty()) return
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    // Stores the choice (read back as "language"/"country") and applies it to the app and the activity.
    fun setLanguage(language: String, country: String, activity: Activity) {
        SPUtils.instance().put("language", language).put("country", country).apply()
        changeAppLanguage(activity.applicationContext, language, country)
        changeAppLanguage(activity, language, country)
    }
}
