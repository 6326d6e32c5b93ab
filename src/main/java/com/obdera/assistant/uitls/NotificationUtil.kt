/*
 * Two stateless helpers: one reads the app's notification switch through
 * NotificationManagerCompat, the other opens the matching system settings screen for this package.
 */
package com.obdera.assistant.uitls

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the app may post notifications, and the way to the system page that changes it.
 */
object NotificationUtil {

    fun isNotifyEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun gotoSetting(context: Context) {
        // From Android O, the app's notification page exists and takes the package name as an
        // extra. Older versions open the general app details page, addressed by a package URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
        }
        context.startActivity(intent)
    }
}
