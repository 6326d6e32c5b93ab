package com.obdera.assistant

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: starts the stand-in server, launches the app as Android does (the Application, then the
 * launcher activity of the manifest) and prints each screen it reaches. A first-run consent dialog is accepted.
 * Left out of `mvn test`; run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {

    @Test
    fun start() {
        useServer()
        println("stand-in server: ${TestServer.server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        while (true) {
            print(activity)
            val dialog = (activity as? AppCompatActivity)?.supportFragmentManager?.fragments
                ?.filterIsInstance<DialogFragment>()?.firstOrNull { it.dialog?.isShowing == true }
            if (dialog != null) {
                println("  dialog ${dialog.javaClass.simpleName}: ${dialog.requireView().texts()}")
                dialog.requireView().findViewById<TextView>(R.id.tv_ok)?.performClick()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
        }
    }

    private fun print(activity: Activity) {
        println("screen ${activity.javaClass.name}")
        println("  title: ${activity.title}")
        println("  texts: ${activity.texts()}")
    }
}
