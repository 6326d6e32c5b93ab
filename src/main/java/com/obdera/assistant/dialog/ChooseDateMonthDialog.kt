/*
 * Shows a year-and-month picker on wheels at the bottom of the screen, with an optional
 * morning/afternoon wheel, and hands the chosen value to a Callback as a string. Arguments supply
 * the title and whether the half-day wheel is filled. onCreateView inflates the layout,
 * onViewCreated fills the wheels and wires the buttons, and onActivityCreated sizes the window
 * once the dialog exists.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.dialog_date_month_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

/**
 * 底部弹出的年月滚轮弹框
 * 年份+月份，可选上下午
 */
class ChooseDateMonthDialog : DialogFragment() {
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }
    private val hasDuration: Boolean by lazy {
        // Falls back to true when there are no arguments or the key is missing.
        arguments?.getBoolean("hasDuration", true) ?: true
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_date_month_wheel, container, false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and content height, pinned to the bottom edge.
        dialog!!.window!!.setLayout(
            matchParent,
            wrapContent
        )
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //显示默认选中时间
        tv_title.text = title
        setYear()
        setMonth(true)
        // Without the half-day option the wheel gets one empty item, so nothing is appended to the
        // result.
        if (hasDuration) {
            wv_4.visible()
            wv_4.setItems(listOf("上午", "下午"))
        } else wv_4.setItems(listOf(""))

        wv_4.setSeletion(0)
        //设置年份滚动的监听
        wv_1.setOnWheelViewListener { _, _ ->
            setMonth()
        }
        tv_cancel.setOnClickListener { dismiss() }
        tv_sure.setOnClickListener {
            callback?.apply {
                // substring(0, 4) keeps the four year digits before 年, and substring(0, 2) keeps
                // the month digits, so "03月" becomes 03 and the half-day text follows with no
                // separator, such as "-03下午".
                onOk("${wv_1.getSeletedItem()!!.substring(0, 4)}-${wv_2.getSeletedItem()!!
                    .substring(0, 2)}${wv_4.getSeletedItem()}")
            }
            dismiss()
        }
    }

    /*
设置年的范围区间
 */
    private fun setYear() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        // Five years centred on the current one, which is index 2.
        wv_1.setItems((year - 2..year + 2).map { "${it}年" })
        wv_1.setSeletion(2)
    }

    /*
     *设置月的范围区间
     */
    private fun setMonth(isFirst: Boolean = false) {
        wv_2.setItems((1..12).map { String.format("%02d月", it) })
        // Calendar.MONTH is zero-based, so it is already the list index of the current month.
        wv_2.setSeletion(if (isFirst) Calendar.getInstance().get(Calendar.MONTH) else 0)
    }

    interface Callback {
        fun onOk(s: String)
    }

    /**
     * The JVM setter name is changed because the generated setCallback would clash with the
     * explicit setCallback below.
     */
    @set:JvmName("assignCallback") var callback: Callback? = null
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
