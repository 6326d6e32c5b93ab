package com.obdera.assistant.attendance

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.texts
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared steps of the attendance-area tests: start screens as the app does and follow them. */

fun <T : Activity> open(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The activity [from] started last, built with the intent it was given. */
fun <T : Activity> follow(from: Activity): T = open(shadowOf(from).nextStartedActivity)

/** Runs a picker the way [from] asked for it and hands its result back. */
fun pick(from: Activity, choose: (Activity) -> Unit) {
    val req = shadowOf(from).nextStartedActivityForResult
    val picker: Activity = open(req.intent)
    choose(picker)
    idleUntil { picker.isFinishing }
    val sp = shadowOf(picker)
    shadowOf(from).receiveResult(req.intent, sp.resultCode, sp.resultIntent)
}

/** Clicks row [i] of the first RecyclerView that shows rows, once the server's answer filled it. */
fun clickRow(a: Activity, i: Int = 0) {
    val rv = rows(a)
    rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
}

fun rows(a: Activity): RecyclerView {
    var found: RecyclerView? = null
    idleUntil {
        found = all(a.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
        found?.let { it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); it.layout(0, 0, 1080, 1920) }
        found != null
    }
    return found!!
}

fun all(v: View): List<View> =
    if (v is android.view.ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)

/** Presses OK (tv_ok / tv_sure) of the dialog shown under [tag]. */
fun dialogOk(a: Activity, tag: String) {
    var d: DialogFragment? = null
    idleUntil { d = (a as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?; d?.view != null }
    val v = d!!.requireView()
    (v.findViewById<TextView>(R.id.tv_ok) ?: v.findViewById(R.id.tv_sure)).performClick()
}

/** The request for a result [from] made, once it was made (some rows ask the server first). */
fun forResult(from: Activity): Intent {
    var next: Intent? = null
    idleUntil { next = shadowOf(from).nextStartedActivityForResult?.intent; next != null }
    return next!!
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun waitToast(text: String) = idleUntil { toast() == text }

fun waitText(a: Activity, text: String) = idleUntil { a.texts().any { it.contains(text) } }
