/*
 * A dialog anchored to the bottom of the screen lets the user pick a date with three wheels for
 * year, month and day. The choices are bounded by start and end dates read from the arguments,
 * with defaults when those are absent. The year list is built once. Changing the year rebuilds the
 * months and then the days, and changing the month rebuilds only the days. Each wheel starts on
 * today's value when that value is in range and on the first item otherwise. Confirming passes a
 * "yyyy-MM-dd" string to the registered callback and then dismisses the dialog.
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
import java.util.Date
import kotlinx.android.synthetic.main.dialog_time_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * @desc：区间选择时间
 */
class ChooseRangeDateDialog : DialogFragment() {

    /**
     * Only fixed positions are read: 0–4 for the year, 5–7 for the month and 8–10 for the day.
     * Both dates must therefore be zero-padded "yyyy-MM-dd".
     */
    private val startDate by lazy { arguments?.getString("startDate") ?: "1969-01-01" }
    private val endDate by lazy { arguments?.getString("endDate") ?: "2099-12-12" }
    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    /**
     * Captured once in onViewCreated, its year, month and day decide which item each wheel selects
     * by default.
     */
    var now: Calendar? = null
    private var callback: Callback? = null

    interface Callback {
        fun onOk(date: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_time_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width with wrapped height, combined with bottom gravity, makes the dialog sit as a
        // sheet at the bottom edge.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        now = Calendar.getInstance()
        now?.time = Date()

        setYear()
        setMonth()
        setDay()
        // Months are rebuilt before days because setDay reads wv_2's new selection and the new
        // months.lastIndex.
        wv_1.setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }
        wv_2.setOnWheelViewListener { _, _ -> setDay() }

        tv_cancel.setOnClickListener {
            dismiss()
        }

        tv_sure.setOnClickListener {
            // The substring lengths match the label formats, so "2024年", "03月" and "05日" become
            // "2024-03-05".
            callback?.onOk("${wv_1.seletedItem.substring(0, 4)}-${wv_2.seletedItem.substring(0, 2)}-${wv_3.seletedItem.substring(0, 2)}")
            dismiss()
        }

    }

    /**
     * For example, a start of 2020 and an end of 2022 give "2020年" to "2022年"; if the current year
     * is 2021, index 1 is selected.
     */
    private fun setYear() {
        val syear = startDate.substring(0, 4).toInt()
        val eyear = endDate.substring(0, 4).toInt()
        var defaultIndex = 0
        var i = 0
        for (year in syear..eyear) {
            if (year == now?.get(Calendar.YEAR)) {
                defaultIndex = i
            }
            years.add("${year}年")
            i++
        }
        wv_1.seletion = defaultIndex
        wv_1.items = years
    }

    private fun setMonth() {
        months.clear()
        val nowMonth = now?.get(Calendar.MONTH)?.plus(1)
        val smonth: Int
        val emonth: Int
        // When the range holds one year, both month bounds come from the dates. Otherwise only the
        // first year is cut by the start month and only the last year by the end month.
        if (years.size == 1) {
            smonth = startDate.substring(5, 7).toInt()
            emonth = endDate.substring(5, 7).toInt()
        } else {
            when (wv_1.seletedIndex) {
                0 -> {
                    smonth = startDate.substring(5, 7).toInt()
                    emonth = 12
                }
                years.lastIndex -> {
                    smonth = 1
                    emonth = endDate.substring(5, 7).toInt()
                }
                else -> {
                    smonth = 1
                    emonth = 12
                }
            }
        }

        var defaultIndex = 0
        var i = 0
        for (month in smonth..emonth) {
            if (month == nowMonth) {
                defaultIndex = i
            }
            // Zero padding keeps every label two digits long, which the confirm handler's
            // substring(0, 2) relies on.
            months.add(String.format("%02d月", month))
            i++
        }
        wv_2.items = months
        wv_2.seletion = defaultIndex
    }

    private fun setDay() {

        val limitDay: Calendar = Calendar.getInstance()
        val sday: Int
        val eday: Int
        val nowDay = now?.get(Calendar.DAY_OF_MONTH)
        // When the range covers a single month, both day bounds come straight from the two dates.
        if (years.size == 1 && months.size == 1) {
            sday = startDate.substring(8, 10).toInt()
            eday = endDate.substring(8, 10).toInt()
        } else if (wv_1.seletedIndex == 0 && wv_2.seletedIndex == 0) {
            sday = startDate.substring(8, 10).toInt()
            // The day is set to 1 before the month so that a current day such as 31 cannot roll
            // into the next month. getActualMaximum then gives the real month length, for example
            // 29 for February 2024.
            eday = limitDay.apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, wv_1.seletedItem.substring(0, 4).toInt())
                set(Calendar.MONTH, wv_2.seletedItem.substring(0, 2).toInt() - 1)
            }.getActualMaximum(Calendar.DAY_OF_MONTH)
        } else if (wv_1.seletedIndex == years.lastIndex && wv_2.seletedIndex == months.lastIndex) {
            sday = 1
            eday = endDate.substring(8, 10).toInt()
        } else {

            sday = 1
            eday = limitDay.apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, wv_1.seletedItem.substring(0, 4).toInt())
                set(Calendar.MONTH, wv_2.seletedItem.substring(0, 2).toInt() - 1)
            }.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        var defaultIndex = 0
        var i = 0
        val days = ArrayList<String>()
        for (day in sday..eday) {
            if (day == nowDay) {
                defaultIndex = i
            }
            days.add(String.format("%02d日", day))
            i++
        }
        wv_3.items = days
        wv_3.seletion = defaultIndex
    }

    /**
     * Without a callback, the confirm button only dismisses the dialog.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

}
