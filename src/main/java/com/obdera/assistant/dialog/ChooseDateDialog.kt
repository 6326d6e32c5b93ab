/*
 * Offers year, month and day wheels starting at a given start date, or at today when none is
 * passed. Choosing a year rebuilds the month and day wheels, and choosing a month rebuilds the day
 * wheel, so earlier picks always bound later ones. Confirming passes the three selected labels
 * joined into one string to the Callback and closes the dialog.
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
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class ChooseDateDialog : DialogFragment() {
    /**
     * Read as yyyy?MM?dd: year from characters 0–3, month from 5–6 and day from 8–9. An empty
     * value means today.
     */
    private val startTime by lazy { arguments?.getString("startTime") ?: "" }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_time_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setMonth reads the year wheel and setDay reads both other wheels, so each
        // must be filled first.
        setYear()
        setMonth()
        setDay()
        this.requireView().findViewById<WheelView>(R.id.wv_1).setOnWheelViewListener { selectedIndex, item ->
            setMonth()
            setDay()
        }
        this.requireView().findViewById<WheelView>(R.id.wv_2).setOnWheelViewListener { selectedIndex, item ->
            setDay()
        }
        this.requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        this.requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Joins the selected items with their suffixes, giving the year label, then the
            // two-digit month label, then the two-digit day label.
            callback?.onOk(
                this.requireView().findViewById<WheelView>(R.id.wv_1).seletedItem +
                        this.requireView().findViewById<WheelView>(R.id.wv_2).seletedItem +
                        this.requireView().findViewById<WheelView>(R.id.wv_3).seletedItem
            )
            dismiss()
        }
    }

    private fun setYear() {
        val nowYear = if (startTime.isNotEmpty()) {
            startTime.substring(0, 4).toInt()
        } else {
            Calendar.getInstance().get(Calendar.YEAR)
        }
        // Twenty-one years are offered, from the start year through start year plus 20. Selecting
        // index 0 makes the start year the default.
        this.requireView().findViewById<WheelView>(R.id.wv_1)
            .setItems((nowYear..nowYear + 20).map { "${it}年" })
        this.requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(0)
    }

    // Months start at the start month only within the first year; later years offer all twelve.
    private fun setMonth() {
        // With a start month of 05 in the first year, the wheel shows 05月 to 12月, eight items. In
        // any later year it shows 01月 to 12月.
        val nowMonth = if (this.requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0) {
            if (startTime.isNotEmpty()) {
                startTime.substring(5, 7).toInt()
            } else {
                Calendar.getInstance().get(Calendar.MONTH) + 1
            }
        } else {
            1
        }
        requireView().findViewById<WheelView>(R.id.wv_2)
            .setItems((nowMonth..12).map { String.format("%02d月", it) })
        this.requireView().findViewById<WheelView>(R.id.wv_2).setSeletion(0)
    }

    // Days run up to the length of the selected month, starting at the start day only in the first month.
    private fun setDay() {
        val calendar = Calendar.getInstance()
        // The day is set to 1 before the year and month so that a current day such as 31 cannot
        // roll a shorter month into the next one when the maximum is computed.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(
            Calendar.YEAR,
            requireView().findViewById<WheelView>(R.id.wv_1).seletedItem.substring(0, 4).toInt()
        )
        calendar.set(
            Calendar.MONTH,
            requireView().findViewById<WheelView>(R.id.wv_2).seletedItem.substring(0, 2).toInt() - 1
        )
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The start day applies only when both the first year and the first month are selected.
        // For example, a start day of 28 in a 30-day month yields 28日 to 30日.
        val nowDay =
            if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex == 0 && requireView().findViewById<WheelView>(
                    R.id.wv_2
                ).seletedIndex == 0
            ) {
                if (startTime.isNotEmpty()) {
                    startTime.substring(8, 10).toInt()
                } else {
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                }
            } else {
                1
            }
        requireView().findViewById<WheelView>(R.id.wv_3)
            .setItems((nowDay..maxDay).map { String.format("%02d日", it) })
        this.requireView().findViewById<WheelView>(R.id.wv_3).setSeletion(0)
    }

    interface Callback {
        fun onOk(s: String)
    }

    /**
     * The setter gets another JVM name because the generated setCallback would clash with the
     * explicit setCallback function below.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
