/*
 * Handles the month picked in the dialog: it turns text such as YYYY年MM月 into YYYY-MM, stores it
 * as the request month, shows it on the time box, hides the dropdown and reloads from page 1.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.gone

import com.obdera.assistant.dialog.ChooseDateMonthDialog

import kotlinx.android.synthetic.main.activity_common_two_search.*

class MonthCallback(private val listener: MonthCheckListener) : ChooseDateMonthDialog.Callback {
    override fun onOk(s: String) {
        listener.activity.month = s.replace("年", "-").replace("月", "")

        listener.activity.cb_param_1.text = listener.activity.month
        listener.activity.inMonth = listener.activity.month

        listener.activity.lv_filter.gone()
        // a new month starts again from the first page
        listener.activity.page = 1
        listener.activity.getData()
    }
}
