/*
 * Shows a wheel dialog at the bottom of the screen with durations in half-day steps, up to the day
 * count passed in the arguments. On confirm it hands the chosen label, 天 suffix included, to the
 * Callback.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.dialog_single_wheel.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/* 选择时间
 * */
class ChooseDayDialog : DialogFragment() {
    /**
     * A missing key or missing arguments yield 0, which leaves the list empty.
     */
    private val day: Int by lazy { arguments?.getInt("day") ?: 0 }

    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_wheel, container, false)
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

        setDays()

        view.tv_cancel.setOnClickListener {
            dismiss()
        }

        view.tv_sure.setOnClickListener {
            // The caller receives the label with its 天 suffix, unlike the year dialog, which
            // strips its suffix.
            callback?.onOk(view.wv_1.getSeletedItem())
            dismiss()
        }
    }

    private fun setDays() {
        var list = mutableListOf<String>()
        // Each i adds a whole day, skipped for 0, and the half day after it, skipped for the last
        // i. For day = 2 this gives 0.5天, 1天, 1.5天, 2天.
        for (i in 0..day) {
            if (i != 0)
                list.add("${i}天")
            if (i != day)
                list.add("${i + 0.5}天")
        }
        view!!.wv_1.setItems(list)
        view!!.wv_1.setSeletion(0)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(s: String)
    }
}
