package com.obdera.assistant.study

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Taps the list row (the RecyclerView child) that shows [text]. */
fun Activity.clickRow(text: String) {
    val hit = ArrayList<View>()
    window.decorView.findViewsWithText(hit, text, View.FIND_VIEWS_WITH_TEXT)
    val label = hit.first { it.isShown }
    generateSequence(label) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
}
