// Stand-in for Anko (org.jetbrains.anko): small working replacement of the members this app calls.
// These are functions (the app imports them by these names); kept apart from the properties in Views.kt.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

fun TextView.setTextColorResource(colorId: Int) = setTextColor(context.resources.getColor(colorId, context.theme))

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(context.resources.getColor(colorId, context.theme))

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun ImageView.setImageResource(imageResource: Int) = setImageResource(imageResource)
