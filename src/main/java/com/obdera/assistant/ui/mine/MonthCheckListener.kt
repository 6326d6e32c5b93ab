/*
 * Opens the month picker dialog, without a duration option, whenever the time checkbox changes,
 * and passes a MonthCallback that reaches back into the activity through this listener.
 */
package com.obdera.assistant.ui.mine

import android.widget.CompoundButton

import com.obdera.assistant.dialog.ChooseDateMonthDialog

import org.jetbrains.anko.bundleOf

class MonthCheckListener(val activity: FormativeEvaluateListActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val str = "选择月份"
        ChooseDateMonthDialog().apply {
            arguments = bundleOf("title" to str, "hasDuration" to false)
            setCallback(MonthCallback(this@MonthCheckListener))
        }.show(activity.supportFragmentManager, "time")
    }
}
