/*
 * Shows a full-width wheel dialog at the bottom of the screen that lists the current year and the
 * ten years before it. When the user confirms, it hands the chosen year to the Callback without
 * its 年 suffix. The wheel is filled in onViewCreated after inflation. The window is sized in
 * onActivityCreated, once the dialog exists.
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
import kotlinx.android.synthetic.main.dialog_date_year_wheel.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

// 选择年
class ChooseDateYearDialog : DialogFragment() {
    private val title: String by lazy { arguments?.getString("title") ?: "" }

    /**
     * The JVM setter name is changed so it does not clash with setCallback(Callback), which has
     * the same JVM signature.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_date_year_wheel, container, false)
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
        view.tv_title.text = title

        setYear()

        view.wv_4.setSeletion(0)

        view.tv_cancel.setOnClickListener {
            dismiss()
        }

        view.tv_sure.setOnClickListener {
            // substring(0, 4) drops the trailing 年 and keeps the digits, which assumes a
            // four-digit year.
            callback?.onOk(view.wv_1.getSeletedItem().substring(0, 4))
            dismiss()
        }
    }

    private fun setYear() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Builds eleven items running from ten years back up to this year. If the year is Y, index
        // 2 is Y-8, which becomes the initial selection. view!! holds because this runs from
        // onViewCreated.
        view!!.wv_1.setItems((currentYear - 10..currentYear).map { "${it}年" })
        view!!.wv_1.setSeletion(2)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(s: String)
    }
}
