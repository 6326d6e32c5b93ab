package com.obdera.assistant.study

import android.app.Activity
import android.view.View
import android.widget.TextView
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

/** Taps the list row that shows [text]. */
fun Activity.clickRow(text: String) {
    rowWithText(text).performClick()
}

/** A screen tall enough that a detail's header and its list rows are all laid out. */
const val TALL = "w360dp-h1200dp"
