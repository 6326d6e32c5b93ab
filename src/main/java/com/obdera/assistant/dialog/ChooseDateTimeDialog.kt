/*
 * Shows a bottom-anchored dialog with five wheels (year, month, day, hour and minute) for choosing
 * a moment no earlier than a start time. The start time comes from the "startTime" argument, or
 * from the current clock when that argument is missing or empty. Each set method fills one wheel
 * and selects its first item. A wheel starts at the start time's value only while every wheel
 * before it sits at index 0; otherwise it starts at its lowest value. Moving a wheel refills the
 * wheels after it, and confirming passes the five selected labels, joined, to the callback.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.view.WheelView
import com.obdera.assistant.R
import java.util.Calendar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseDateTimeDialog : DialogFragment() {

    interface Callback {
        fun onOk(s: String)
    }

    /**
     * The substring offsets used below expect the year at 0 to 4, the month at 5 to 7, the day at
     * 8 to 10, the hour at 11 to 13 and the minutes from 14 to the end.
     */
    private val startTime by lazy {
        arguments?.getString("startTime") ?: ""
    }

    /**
     * Renaming the JVM setter keeps it from clashing with setCallback below, because both would
     * otherwise compile to setCallback(Callback).
     */
    @set:JvmName("assignCallback") var callback: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_date_time_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is resized here rather than in onCreateView, so that it fills the screen
        // width, wraps its content height and sits at the bottom.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The wheels must be filled from year down to minute, because each later wheel reads the
        // selected item and index of the wheels before it.
        super.onViewCreated(view, savedInstanceState)
        //年
        setYear()
        //月
        setMonth()
        //日
        setDay()
        //时
        setHour()
        //分
        setMin()
        //监听
        requireView().findViewById<WheelView>(R.id.wv_1).setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
            setHour()
            setMin()
        }
        // Each listener refills only the wheels after the one that moved. Changing the month keeps
        // the year but resets day, hour and minute to their first items.
        requireView().findViewById<WheelView>(R.id.wv_2).setOnWheelViewListener { _, _ ->
            setDay()
            setHour()
            setMin()
        }
        requireView().findViewById<WheelView>(R.id.wv_3).setOnWheelViewListener { _, _ ->
            setHour()
            setMin()
        }
        requireView().findViewById<WheelView>(R.id.wv_4).setOnWheelViewListener { _, _ ->
            setMin()
        }

        //取消/确定
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The result joins the labels together with their unit suffixes, so it does not follow
            // the startTime layout.
            callback?.onOk(
                requireView().findViewById<WheelView>(R.id.wv_1).seletedItem
                        + requireView().findViewById<WheelView>(R.id.wv_2).seletedItem
                        + requireView().findViewById<WheelView>(R.id.wv_3).seletedItem
                        + requireView().findViewById<WheelView>(R.id.wv_4).seletedItem
                        + requireView().findViewById<WheelView>(R.id.wv_5).seletedItem
            )
            dismiss()
        }
    }

    /**
     * 设置年份
     */
    private fun setYear() {
        val year = if (startTime.isNotEmpty()) {
            startTime.substring(0, 4).toInt()
        } else {
            Calendar.getInstance().get(Calendar.YEAR)
        }
        // The range is inclusive, so the wheel lists 21 years from the start year onward.
        requireView().findViewById<WheelView>(R.id.wv_1).setItems((year..year + 20).map { "${it}年" })
        requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(0)
    }

    /**
     * 设置月份
     */
    private fun setMonth() {
        // On the first year the months begin at the start month, so a start month of 5 lists 05 to
        // 12; later years list all twelve months.
        val month = if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0) {
            if (startTime.isNotEmpty()) {
                startTime.substring(5, 7).toInt()
            } else {
                Calendar.getInstance().get(Calendar.MONTH) + 1
            }
        } else {
            1
        }
        requireView().findViewById<WheelView>(R.id.wv_2).setItems((month..12).map { "%02d月".format(it) })
        requireView().findViewById<WheelView>(R.id.wv_2).setSeletion(0)
    }

    /**
     * 设置日期
     */
    private fun setDay() {
        val calendar = Calendar.getInstance()
        // keep the day valid so the selected month does not roll over
        calendar[Calendar.DAY_OF_MONTH] = 1
        // The year and month are read back from the selected labels by position, which relies on
        // the four-digit year and two-digit month formats set above.
        calendar[Calendar.YEAR] = requireView().findViewById<WheelView>(R.id.wv_1).seletedItem.substring(0, 4).toInt()
        calendar[Calendar.MONTH] = requireView().findViewById<WheelView>(R.id.wv_2).seletedItem.substring(0, 2).toInt() - 1
        // This follows the chosen year, so February yields 29 in a leap year and 28 otherwise.
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The days are trimmed only when both the year and month wheels are on their first item.
        // For example, a start day of 15 in a 30-day month lists 15 to 30.
        val day = if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_2).seletedIndex == 0
        ) {
            if (startTime.isNotEmpty()) {
                startTime.substring(8, 10).toInt()
            } else {
                Calendar.getInstance().get(Calendar.DATE)
            }
        } else {
            1
        }
        requireView().findViewById<WheelView>(R.id.wv_3).setItems((day..maxDay).map { "%02d日".format(it) })
        requireView().findViewById<WheelView>(R.id.wv_3).setSeletion(0)
    }

    /**
     * 设置小时
     */
    private fun setHour() {
        // The hours are trimmed only on the very first day. Any later day offers the full range
        // from 00 to 23.
        val hour = if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_2).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_3).seletedIndex == 0
        ) {
            if (startTime.isNotEmpty()) {
                startTime.substring(11, 13).toInt()
            } else {
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            }
        } else {
            0
        }
        requireView().findViewById<WheelView>(R.id.wv_4).setItems((hour..23).map { "%02d时".format(it) })
        requireView().findViewById<WheelView>(R.id.wv_4).setSeletion(0)
    }

    /**
     * 设置分钟
     */
    private fun setMin() {
        val min = if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_2).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_3).seletedIndex == 0
            && requireView().findViewById<WheelView>(R.id.wv_4).seletedIndex == 0
        ) {
            if (startTime.isNotEmpty()) {
                // Everything from offset 14 to the end is parsed as the minutes.
                startTime.substring(14).toInt()
            } else {
                Calendar.getInstance().get(Calendar.MINUTE)
            }
        } else {
            0
        }
        requireView().findViewById<WheelView>(R.id.wv_5).setItems((min..59).map { "%02d分".format(it) })
        requireView().findViewById<WheelView>(R.id.wv_5).setSeletion(0)
    }

    /**
     * This gives callers an explicit setter with a non-null parameter, alongside the renamed
     * property setter.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

}
