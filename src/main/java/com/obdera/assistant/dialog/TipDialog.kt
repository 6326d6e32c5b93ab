/*
 * Shows a centred message dialog whose message and button labels come from arguments, each with a
 * built-in fallback text. When "isAlert" is true, the cancel view is hidden and outside touches do
 * not close the dialog. Each button calls the matching OnClickCallback method and then dismisses.
 * onDismiss then notifies the OnDissmiss listener, so that listener runs after either button. Both
 * listeners must be set before the user acts, or their events are dropped.
 */
package com.obdera.assistant.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.screenWidth
import com.obdera.assistant.R
import org.jetbrains.anko.wrapContent

class TipDialog : DialogFragment() {
    @set:JvmName("assignCallback") var callback: OnClickCallback? = null
    private var dissmissCallbak: OnDissmiss?=null
    /**
     * A missing bundle or a missing key both give false, so by default the dialog shows two
     * buttons.
     */
    private val isAlert by lazy { arguments?.getBoolean("isAlert", false) ?: false }
    /**
     * Each text is read lazily once and falls back to a fixed string when its argument is absent.
     */
    private val msg by lazy { arguments?.getString("msg") ?: "\u662F\u5426\u786e\u5B9A\u53D6\u6D88\u8BA2\u5355\uFF1F" }
    private val ok by lazy { arguments?.getString("ok") ?: "\u786E\u5B9A" }
    private val cancel by lazy { arguments?.getString("cancel") ?: "\u5426" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen width, so a 1080 px screen gives 918 px; height wraps the
        // content.
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        // Touching outside closes the dialog only when it is not in alert mode.
        dialog!!.setCanceledOnTouchOutside(!isAlert)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only hides the cancel view; its text and listener are still set below.
        if (isAlert) requireView().findViewById<TextView>(R.id.tv_cancel).gone()

        requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        requireView().findViewById<TextView>(R.id.tv_ok).text = ok
        requireView().findViewById<TextView>(R.id.tv_cancel).text = cancel

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            callback?.onOk()
            dismiss()
        }
    }

    /**
     * Runs for every dismissal, including the dismiss() in both click handlers, so it comes after
     * onOk or onCancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dissmissCallbak?.onDismiss()
    }

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }
    fun setDissmissCallback(callback: OnDissmiss){
        dissmissCallbak = callback
    }
    interface OnClickCallback {
        fun onCancel()
        fun onOk()
    }

    interface OnDissmiss {
        fun onDismiss()
    }
}
