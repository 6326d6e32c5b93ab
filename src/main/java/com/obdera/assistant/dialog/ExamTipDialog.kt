/*
 * Shows a centered confirmation dialog, 85% of the screen width, whose texts depend on the "type"
 * argument: leaving an exam, submitting with questions unanswered, or submitting when all are
 * answered. The "count" argument fills the unanswered-question message, and "time" is shown only
 * in the finished case. Both buttons call the matching callback method, if one was set, and then
 * dismiss. Which button means submit or continue differs by type, so callers must read onOk and
 * onCancel per type.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.screenWidth
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.dialog_tip_title.*
import org.jetbrains.anko.wrapContent

class ExamTipDialog : DialogFragment() {

    private var callback: OnClickCallback? = null
    /**
     * Missing arguments give TYPE_EXIT and a count of -1; any other type value leaves the layout's
     * own texts in place.
     */
    private val type by lazy { arguments?.getInt("type") ?: 0 }
    private val count by lazy { arguments?.getInt("count") ?: -1 }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip_title, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (type) {
            TYPE_EXIT -> {
                tv_title.text = "退出考试"
                val msg = String.format("还有%d道题未做", count)
                // The span starts after the two leading characters and ends four before the end:
                // "还有12道题未做" has length 8, giving 2..4, which spans the digits.
                tv_msg.text = SpanBuilder(msg)
                    .color(activity!!, 2, msg.length - 4, R.color.colorPrimary)
                    .build()
                tv_ok.text = "退出"
                tv_cancel.text = "继续考试"
            }
            TYPE_UNFINISH -> {
                tv_title.text = "交卷"
                val msg = String.format("未做题：%d题", count)
                // The span skips the four-character prefix and stops before the final character:
                // "未做题：3题" has length 6, giving 4..5, which spans the digit.
                tv_msg.text = SpanBuilder(msg)
                    .color(activity!!, 4, msg.length - 1, R.color.colorPrimary)
                    .build()
                // Here the OK button keeps the exam going and Cancel submits, the reverse of the
                // other two types.
                tv_ok.text = "继续考试"
                tv_cancel.text = "现在交卷"
            }
            TYPE_FINISH -> {
                tv_title.text = "交卷"
                tv_msg.text = "已做完所有题目"
                tv_time.visible()
                // The time string comes straight from the arguments; without it the view is left
                // empty.
                tv_time.text = arguments?.getString("time")
                tv_ok.text = "确认交卷"
                tv_cancel.text = "再检查一下"
            }
        }
        tv_cancel.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        tv_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
    }

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    interface OnClickCallback {
        fun onCancel()
        fun onOk()
    }

    companion object {
        /**
         * Values for the "type" argument, read in onViewCreated.
         */
        const val TYPE_EXIT = 0
        const val TYPE_UNFINISH = 1
        const val TYPE_FINISH = 2
    }

}
