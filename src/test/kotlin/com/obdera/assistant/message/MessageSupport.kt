package com.obdera.assistant.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewParent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.texts
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The shown TextView whose text is [text] (a list row may add "(serial no)"), or null. */
fun View.findText(text: String): TextView? = when {
    visibility != View.VISIBLE -> null
    this is TextView -> this.takeIf { it.text.toString() == text || it.text.toString().startsWith("$text(") }
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}

/** Clicks the text [text]; inside a list the click goes to its row, as a finger would. */
fun Activity.clickText(text: String) {
    var v: View = window.decorView.findText(text) ?: error("no \"$text\" in ${texts()}")
    var p = v.parent
    while (p is View && p !is RecyclerView) p = (p as ViewParent).parent
    if (p is RecyclerView) while (v.parent !== p) v = v.parent as View
    v.performClick()
}

/** Presses OK (or [button]) on the dialog shown under [tag]. */
fun AppCompatActivity.confirm(tag: String, button: Int = R.id.tv_ok) {
    idleUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
    supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<TextView>(button).performClick()
}

/** Builds the activity that [from] started last. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
    check(intent.component!!.className == cls.name) { "started ${intent.component!!.className}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Opens the chooser [caller] started for a result, lets [pick] use it, and hands its result back. */
fun <T : Activity> choose(caller: Activity, cls: Class<T>, pick: (T) -> Unit) {
    val started = shadowOf(caller).nextStartedActivityForResult ?: error("nothing started for a result")
    check(started.intent.component!!.className == cls.name) { "started ${started.intent.component!!.className}" }
    val chooser = Robolectric.buildActivity(cls, started.intent).setup().get()
    pick(chooser)
    shadowOf(caller).receiveResult(started.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The texts of every row of the list [id] holds, laid out or not (list screens share their height among several lists). */
fun Activity.rows(id: Int): List<String> {
    fun View.recycler(): RecyclerView? = this as? RecyclerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).recycler() }.firstOrNull() }
    val list = findViewById<View>(id).recycler()!!
    val a = list.adapter ?: return emptyList()
    return (0 until a.itemCount).flatMap { i ->
        val holder = a.createViewHolder(list, a.getItemViewType(i))
        a.bindViewHolder(holder, i)
        holder.itemView.texts()
    }
}
