package com.obdera.assistant.exam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.mine.MoreMenusActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens the menu [code] as 更多功能 (MoreMenusActivity) does, from the menus the server gives the logged-in role. */
fun openMenu(code: String): MoreMenusActivity = Robolectric.buildActivity(MoreMenusActivity::class.java).setup().get().apply {
    onMenuClick(HttpManager.getFunctionsByTree().blockingFirst().rows!!.flatMap { it.children }.first { it.code == code })
}

/** The first visible view showing exactly [text] (or containing it when [part]). */
fun View.viewWithText(text: String, part: Boolean = false): TextView? = when {
    visibility != View.VISIBLE -> null
    this is TextView && (if (part) this.text.contains(text) else this.text.toString() == text) -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).viewWithText(text, part) }.firstOrNull()
    else -> null
}

/** Waits for [text] to show, then clicks it or the nearest ancestor that listens for clicks (a list row). */
fun Activity.clickText(text: String, part: Boolean = false) {
    idleUntil { window.decorView.viewWithText(text, part) != null }
    var v: View = window.decorView.viewWithText(text, part)!!
    while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
    v.performClick()
    idleUntil { true }
}

/** Builds the activity the [from] screen started last, with the intent it used. */
fun <T : Activity> Activity.next(cls: Class<T>): T {
    var intent: Intent? = null
    idleUntil { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
    check(intent!!.component!!.className == cls.name) { "started ${intent!!.component!!.className}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Presses a button of the dialog shown under [tag]. */
fun FragmentActivity.pressDialog(tag: String, id: Int = R.id.tv_ok) {
    idleUntil { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
    (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(id).performClick()
    idleUntil { true }
}

fun toastShown(text: String) = idleUntil { ShadowToast.showedToast(text) }

/** Clicks the view [id] in the row that shows [text]. */
fun Activity.clickInRow(text: String, id: Int) {
    idleUntil { window.decorView.viewWithText(text) != null }
    var v: View = window.decorView.viewWithText(text)!!
    while (v.findViewById<View>(id) == null) v = v.parent as View
    v.findViewById<View>(id).performClick()
    idleUntil { true }
}

/** Opens the picker [from] started for a result, lets [pick] choose, and hands its result back. */
fun <T : Activity> Activity.pick(cls: Class<T>, pick: (T) -> Unit) {
    var req: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
    idleUntil { shadowOf(this).nextStartedActivityForResult?.also { req = it } != null }
    check(req!!.intent.component!!.className == cls.name) { "started ${req!!.intent.component!!.className}" }
    val picker = Robolectric.buildActivity(cls, req!!.intent).setup().get()
    pick(picker)
    idleUntil { picker.isFinishing }
    shadowOf(this).receiveResult(req!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    idleUntil { true }
}
