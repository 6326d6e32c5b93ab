/*
 * Supplies the current year, read from a fresh default Calendar on each call.
 */
package com.obdera.assistant.ui.work

import java.util.Calendar

internal object WorkFragmentYear : () -> Int {
    override fun invoke(): Int = Calendar.getInstance()[Calendar.YEAR]
}
