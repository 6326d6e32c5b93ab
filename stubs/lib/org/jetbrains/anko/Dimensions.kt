// Stand-in for Anko (org.jetbrains.anko): small working replacement of the members this app calls.
package org.jetbrains.anko

import android.content.Context

// dp to pixels for this screen's density
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
