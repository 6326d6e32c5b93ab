/*
 * Shows a dialog anchored at the bottom of the screen that picks an hour and a minute on two
 * wheels, both preset to the current clock time, and reports the choice as an "HH:mm" string.
 * onCreate sets the style, onActivityCreated stretches the window to full width at the bottom, and
 * onViewCreated fills the wheels and wires the buttons. The host sets the callback before the
 * confirm button is tapped; with none set, confirming only dismisses.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.dialog_date_range_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class ChooseTimeDialog : DialogFragment() {

    /**
     * The setter is renamed on the JVM so it does not clash with the explicit setCallback method,
     * which has the same signature.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_date_range_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wv_3.gone()

        // The two extra wheels each get one empty entry at index 0 so their selection is valid.
        wv_3.setItems(listOf(""))
        wv_4.setItems(listOf(""))
        wv_3.setSeletion(0)
        wv_4.setSeletion(0)
        setHour()
        setMin()

        // Any hour change rebuilds the minute wheel and moves it back to the current minute,
        // dropping a minute picked earlier.
        wv_1.setOnWheelViewListener { selectedIndex, item ->
            setMin()
        }
        tv_cancel.setOnClickListener { dismiss() }
        tv_sure.setOnClickListener {
            // Each label is two digits plus a unit character, so substring(0, 2) keeps the number:
            // "09时" and "05分" give "09:05".
            callback?.onOk("${wv_1.getSeletedItem()!!.substring(0, 2)}:${wv_2.getSeletedItem()!!.substring(0, 2)}")
            dismiss()
        }
    }


    private fun setHour() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The list starts at 0, so the index equals the hour: at 14:xx index 14 is "14时".
        wv_1.setItems((0..23).map { String.format("%02d时", it) })
        wv_1.setSeletion(hour)
    }

    private fun setMin() {
        val min = Calendar.getInstance().get(Calendar.MINUTE)
        wv_2.setItems((0..59).map { String.format("%02d分", it) })
        wv_2.setSeletion(min)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(string: String)
    }

}
