// Stand-in for FlycoTabLayout (com.flyco.tablayout): small working replacement of the members this app calls.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

// Selected tabs take the theme's accent colour, the others grey.
internal object TabColors {
    val UNSELECTED: Int = Color.parseColor("#888888")

    fun selected(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data else Color.parseColor("#3A8EF6")
    }
}
