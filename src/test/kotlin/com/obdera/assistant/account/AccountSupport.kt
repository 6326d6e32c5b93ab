package com.obdera.assistant.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Builds the activity this one started last (checked to be [cls]) with the intent it was given. */
fun <T : Activity> Activity.opened(cls: Class<T>): T {
    val next = shadowOf(this).nextStartedActivity ?: error("no activity started")
    assertEquals(cls.name, next.component!!.className)
    return Robolectric.buildActivity(cls, next).setup().get()
}

/** The intent this activity started last, checked to open [cls]. */
fun Activity.started(cls: Class<*>): Intent {
    val next = shadowOf(this).nextStartedActivity ?: error("no activity started")
    assertEquals(cls.name, next.component!!.className)
    return next
}

fun settle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits for a toast with [text] (server answers come back on the main looper). */
fun awaitToast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

fun AppCompatActivity.dialog(tag: String): DialogFragment {
    settle()
    return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
}

/** Lays the list out and clicks its row [position]. */
fun RecyclerView.clickRow(position: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The stand-in server's account record (tests that change it put it back). */
fun account(username: String): JsonObject = TestServer.server.store().user(username)

/**
 * SPUtils keeps the preferences of the first Application it saw for the whole JVM, so each test
 * rebinds it to its own fresh Application (a fresh install) and clears the app's static session.
 */
fun freshInstall() {
    cn.sinata.xldutils.utils.SPUtils::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    com.obdera.assistant.HuachuangApp.role = ""
    com.obdera.assistant.HuachuangApp.isStudent = false
}

/** The app after login as [username]: MainActivity as LoginActivity starts it. */
fun mainAs(username: String, loginFlag: Int = 0): com.obdera.assistant.ui.MainActivity {
    com.obdera.assistant.loginAs(username)
    val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.obdera.assistant.ui.MainActivity::class.java)
    return Robolectric.buildActivity(com.obdera.assistant.ui.MainActivity::class.java, intent.putExtra("loginFlag", loginFlag)).setup().get()
}

/** Selects a tab of MainActivity as its tab bar does (tab 3 = my). */
fun com.obdera.assistant.ui.MainActivity.tab(position: Int) {
    findViewById<androidx.viewpager.widget.ViewPager>(com.obdera.assistant.R.id.view_pager).currentItem = position
    settle()
}

/** Runs a request-for-result started by [from] (its last one, checked to be [cls]) and returns the opened screen. */
fun <T : Activity> Activity.openedForResult(cls: Class<T>): Pair<Intent, T> {
    val forResult = shadowOf(this).nextStartedActivityForResult ?: error("nothing started for result")
    shadowOf(this).nextStartedActivity
    assertEquals(cls.name, forResult.intent.component!!.className)
    return forResult.intent to Robolectric.buildActivity(cls, forResult.intent).setup().get()
}

/** Hands [child]'s result back to this activity, as Android does when [child] finishes. */
fun Activity.takeResult(request: Intent, child: Activity) =
    shadowOf(this).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** Lays the list out and returns the view of row [position]. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
