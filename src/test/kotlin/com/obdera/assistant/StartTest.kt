/*
 * Checks the first launch: the splash shows the rules dialog, and once accepted and given two
 * seconds of main-looper time, the splash starts LoginActivity and finishes.
 */
package com.obdera.assistant

import android.os.Looper
import android.widget.TextView
import com.obdera.assistant.dialog.RuleDialog
import com.obdera.assistant.ui.SplashActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun firstRunShowsTheRulesAndOnceAcceptedReachesLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val rules = splash.supportFragmentManager.findFragmentByTag("rule") as RuleDialog
        rules.requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        // idleFor runs everything posted with delays up to two seconds, so the splash's timed
        // steps get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
