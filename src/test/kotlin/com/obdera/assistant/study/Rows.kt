package com.obdera.assistant.study

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obdera.assistant.idleUntil
import com.obdera.assistant.texts
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView

/** The shown view under this one whose whole text is [text]. */
fun View.viewWithText(text: String): View {
    val hit = ArrayList<View>()
    findViewsWithText(hit, text, View.FIND_VIEWS_WITH_TEXT)
    return hit.first { it.isShown && (it as TextView).text.toString() == text }
}

/** The list row (the RecyclerView child) that shows [text]. */
fun View.rowWithText(text: String): View =
    generateSequence(viewWithText(text)) { it.parent as? View }.first { it.parent is RecyclerView }

fun Activity.viewWithText(text: String) = window.decorView.viewWithText(text)

fun Activity.rowWithText(text: String) = window.decorView.rowWithText(text)

/** Taps the list row that shows [text], once the list has been laid out (rows take taps only then). */
fun Activity.clickRow(text: String) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    rowWithText(text).performClick()
}

/** A screen tall enough that a detail's header and its list rows are all laid out. */
const val TALL = "w360dp-h8000dp"

/** Runs the main looper until every one of [wanted] is shown under this view; on time-out, says what is shown. */
fun View.waitForTexts(vararg wanted: String) {
    try {
        idleUntil { texts().containsAll(wanted.toList()) }
    } catch (e: IllegalStateException) {
        throw AssertionError("waited for ${wanted.toList()}, shown: ${texts()}")
    }
}

fun Activity.waitForTexts(vararg wanted: String) = window.decorView.waitForTexts(*wanted)
