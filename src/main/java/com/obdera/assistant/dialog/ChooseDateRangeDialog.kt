/*
 * Shows a bottom-anchored dialog where the user picks a date from year, month and day wheels, plus
 * an optional morning/afternoon wheel, and passes the choice to `callback` as one string. The year
 * wheel is filled first because refilling the month and day wheels reads its selection. The day
 * wheel is rebuilt from the selected year and month, so its length always fits that month.
 * Changing the year resets month and day to their first items, and changing the month resets the
 * day.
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
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class ChooseDateRangeDialog : DialogFragment() {

    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }
    private val hasDuration: Boolean by lazy {
        // Defaults to true when the argument is missing or the dialog has no arguments, so the
        // half-day wheel is shown unless a caller turns it off.
        arguments?.getBoolean("hasDuration", true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_date_range_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        setYear()
        setMonth(true)
        setDay(true)
        if (hasDuration) {
            requireView().findViewById<WheelView>(R.id.wv_4).visible()
            requireView().findViewById<WheelView>(R.id.wv_4).setItems(listOf("上午", "下午"))
        } else {
            // The wheel keeps one empty item so that confirming appends nothing, e.g.
            // "2024-03-05". It is not made visible here, so it keeps the visibility the layout
            // gives it.
            requireView().findViewById<WheelView>(R.id.wv_4).setItems(listOf(""))
        }
        requireView().findViewById<WheelView>(R.id.wv_4).setSeletion(0)

        requireView().findViewById<WheelView>(R.id.wv_1).setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }


        requireView().findViewById<WheelView>(R.id.wv_2).setOnWheelViewListener { _, _ ->
            setDay()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The substring lengths depend on the item formats: a four-digit year from setYear and
            // two-digit "%02d" months and days. The half-day item is appended without a separator,
            // e.g. "2024-03-05上午". A null callback makes this only dismiss.
            callback?.onOk("${requireView().findViewById<WheelView>(R.id.wv_1).seletedItem!!.substring(0, 4)}-" +
                    "${requireView().findViewById<WheelView>(R.id.wv_2).seletedItem!!.substring(0, 2)}-" +
                    "${requireView().findViewById<WheelView>(R.id.wv_3).seletedItem!!.substring(0, 2)}" +
                    "${requireView().findViewById<WheelView>(R.id.wv_4).seletedItem}")
            dismiss()
        }
    }

    private fun setYear() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Five years with the current year in the middle, so index 2 selects it.
        requireView().findViewById<WheelView>(R.id.wv_1).setItems((year-2..year+2).map { "${it}年" })
        requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(2)
    }


    private fun setMonth(isFirst: Boolean = false) {
        requireView().findViewById<WheelView>(R.id.wv_2).setItems((1..12).map {
            String.format("%02d月", it)
        })
        // Calendar.MONTH is zero-based, so it is already the index into the 1..12 list, e.g. March
        // gives index 2.
        requireView().findViewById<WheelView>(R.id.wv_2).setSeletion(if (isFirst)
            Calendar.getInstance().get(Calendar.MONTH) else 0)
    }


    private fun setDay(isFirst: Boolean = false) {
        val calendar = Calendar.getInstance()
        // Start from the first day so the month does not roll over when today's day is past its end
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, requireView().findViewById<WheelView>(R.id.wv_1).seletedItem!!
                .substring(0, 4).toInt())
        calendar.set(Calendar.MONTH, requireView().findViewById<WheelView>(R.id.wv_2).seletedItem!!
                .substring(0, 2).toInt() - 1)
        // Takes leap years into account: February 2024 gives 29 items.
        val monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        requireView().findViewById<WheelView>(R.id.wv_3).setItems((1..monthDays).map {
            String.format("%02d日", it)
        })
        // On the first fill the selected month is the current one, so today's index, DATE minus 1,
        // always exists in the list.
        requireView().findViewById<WheelView>(R.id.wv_3).setSeletion(if (isFirst)
            Calendar.getInstance().get(Calendar.DATE)-1 else 0)
    }

    /**
     * Kotlin's setter for this property would have the same JVM signature as the explicit
     * setCallback function. Renaming the setter avoids that clash.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(date: String)
    }
}
