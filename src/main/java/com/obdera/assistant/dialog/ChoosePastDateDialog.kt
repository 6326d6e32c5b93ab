/*
 * Shows a year, month and day wheel dialog limited to dates from pastYear years back up to today,
 * and hands the concatenated selection to the Callback. The years, months and days lists back the
 * three wheels. setMonth and setDay read the selections of the wheels before them, so they must
 * run in year, month, day order. Initial setup selects the last entry of each wheel, which is
 * today. Later wheel changes rebuild the dependent lists and reset them to their first entry.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obdera.assistant.R
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_time_wheel.*
import kotlinx.android.synthetic.main.dialog_time_wheel.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

// 选择的时间过去多久以前
class ChoosePastDateDialog : DialogFragment() {
    /**
     * The default 2 applies only when there are no arguments at all. A Bundle without the key
     * returns 0, which leaves only this year.
     */
    private val pastYear: Int by lazy { arguments?.getInt("pastYear") ?: 2 }
    @set:JvmName("assignCallback") var callback: Callback? = null
    private val years = mutableListOf<String>()
    private val months = mutableListOf<String>()
    private val days = mutableListOf<String>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_time_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setYear()
        setMonth(true)
        setDay(true)

        // A year change can alter the month range, so months are rebuilt before days, which read
        // the month wheel.
        view.wv_1.setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }
        view.wv_2.setOnWheelViewListener { _, _ ->
            setDay()
        }

        view.tv_cancel.setOnClickListener {
            dismiss()
        }

        view.tv_sure.setOnClickListener {
            // Yields a year label followed by labels such as 03月 and 07日, each keeping its suffix.
            callback?.onOk(view.wv_1.getSeletedItem() + view.wv_2.getSeletedItem() + view.wv_3.getSeletedItem())
            dismiss()
        }
    }

    private fun setYear() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val startY = currentYear - pastYear
        this@ChoosePastDateDialog.years.addAll((startY..currentYear).map { "${it}年" })
        view!!.wv_1.setItems(years)
        view!!.wv_1.setSeletion(years.lastIndex)
    }

    private fun setMonth(isFirst: Boolean = false) {
        // Only the current year is capped at this month. Calendar.MONTH is zero-based, hence the +
        // 1.
        val endMonth = if (wv_1.getSeletedIndex() == years.lastIndex) {
            Calendar.getInstance().get(Calendar.MONTH) + 1
        } else {
            12
        }
        months.clear()
        months.addAll((1..endMonth).map { "%02d月".format(it) })
        view!!.wv_2.setItems(months)
        view!!.wv_2.setSeletion(if (isFirst) months.lastIndex else 0)
    }

    private fun setDay(isFirst: Boolean = false) {
        // The year comes from the first four characters and the month from the first two of labels
        // like 03月. One is subtracted from the month for Calendar's zero-based months.
        val calendar = Calendar.getInstance()
        // day 1 keeps the chosen month from rolling over into the next one
        calendar.set(wv_1.getSeletedItem().substring(0, 4).toInt(), wv_2.getSeletedItem().substring(0, 2).toInt() - 1, 1)
        val endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Only in the current year and month is the range cut to today's day. Otherwise it runs to
        // the month's length, for example 29 in a leap-year February.
        val day = if (wv_1.getSeletedIndex() == years.lastIndex && wv_2.getSeletedIndex() == months.lastIndex) {
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        } else {
            endDay
        }
        days.clear()
        days.addAll((1..day).map { "%02d日".format(it) })
        view!!.wv_3.setItems(days)
        view!!.wv_3.setSeletion(if (isFirst) days.lastIndex else 0)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(s: String)
    }
}
