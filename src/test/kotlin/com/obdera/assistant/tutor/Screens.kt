package com.obdera.assistant.tutor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.texts
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared steps of the tutor area's tests. */

/** Logs [username] in and switches to the role [roleId] the way the role screen does. */
fun loginAs(username: String, roleId: String, roleCode: String) {
    loginAs(username)
    val token = HttpManager.changeRole(roleId).blockingFirst().data!!
    SPUtils.instance().put("userId", token).put("role", roleCode).apply()
    HuachuangApp.role = roleCode
}

fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(cls, intent.setClassName("com.obdera.assistant", cls.name)).setup().get().also { it.layout() }

/** Builds the activity [from] started last, with the intent it was given. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> Activity.next(cls: Class<T>): T {
    val i = shadowOf(this).nextStartedActivity ?: error("nothing started from ${javaClass.simpleName}")
    check(i.component!!.className == cls.name) { "started ${i.component!!.className}" }
    return Robolectric.buildActivity(cls, parcel(i)).setup().get().also { it.layout() }
}

/** A copy of [i] as another process would get it (extras are parcelled, not shared). */
fun parcel(i: Intent): Intent {
    val p = android.os.Parcel.obtain()
    i.writeToParcel(p, 0)
    p.setDataPosition(0)
    return Intent.CREATOR.createFromParcel(p).also { p.recycle() }
}

/** Hands [child]'s result back to this activity (which started it for a result). */
fun Activity.receive(child: Activity) {
    val sc = shadowOf(child)
    shadowOf(this).receiveResult(child.intent, sc.resultCode, sc.resultIntent?.let { parcel(it) })
}

fun Activity.layout() {
    val d = window.decorView
    d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    d.layout(0, 0, 1080, 1920)
}

/** Waits until [text] is shown (the list was loaded), laying the window out meanwhile. */
fun Activity.waitFor(text: String) = idleUntil { layout(); texts().any { it.contains(text) } }

private fun View.find(text: String, exact: Boolean): View? = when {
    visibility != View.VISIBLE -> null
    this is TextView && this !is android.widget.EditText && (if (exact) this.text.toString() == text else this.text.toString().contains(text)) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text, exact) }
    else -> null
}

/** The view showing exactly [text], else the first one whose text contains it. */
fun View.find(text: String): View? = find(text, true) ?: find(text, false)

/** Clicks the view showing [text], or the nearest clickable parent of it. */
fun Activity.click(text: String) {
    layout()
    val found = window.decorView.find(text) ?: error("no \"$text\" in ${texts()}")
    var v: View? = found
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: error("nothing clickable around ${found.javaClass.name} \"${(found as TextView).text}\"")).performClick()
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.enter(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** Presses OK (or [button]) in the dialog fragment that is showing. */
fun Activity.confirm(button: Int = R.id.tv_ok) {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    val d = (this as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
        ?: error("no dialog; last toast: ${toast()}")
    d.requireView().findViewById<View>(button).performClick()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun waitToast(text: String) = idleUntil { toast() == text }

fun store() = com.obdera.assistant.TestServer.server.store()

/** The list row (the child of a RecyclerView) that shows [text]. */
fun Activity.row(text: String): View {
    layout()
    var v: View = window.decorView.find(text) ?: error("no \"$text\" in ${texts()}")
    while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
    return v
}

/** Types [text] into the search box [id] and presses the keyboard's search key. */
fun Activity.search(id: Int, text: String) {
    val e = findViewById<android.widget.EditText>(id)
    e.setText(text)
    e.requestFocus()
    if (currentFocus == null) shadowOf(this).setCurrentFocus(e)
    e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
}
