/*
 * Shows a centred confirmation dialog with a title and HTML-formatted content, both read from
 * arguments with built-in defaults. Pressing OK calls the registered OnClickCallback and then
 * dismisses. Every dismissal, whether from OK or from the dialog being cancelled, then reaches
 * onDismiss, which notifies the separate OnDissmiss listener. Both listeners are optional and are
 * set through their own setters.
 */
package com.obdera.assistant.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.screenWidth
import com.obdera.assistant.R
import org.jetbrains.anko.wrapContent

class NotifyDialog : DialogFragment() {

    /**
     * Falls back to a fixed default text when no title argument is supplied; content does the same
     * below.
     */
    private val title by lazy {
        arguments?.getString("title")?:"是否确定取消订单？"
    }

    private val content by lazy {
        arguments?.getString("content")?:"确定"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_notify, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        // Unlike the input dialogs, cancel-on-touch-outside is left unchanged here.
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val t = requireView().findViewById<TextView>(R.id.tv_title)
        t.text = title
        // On API 24+ the content is parsed as HTML with flag 1; on older versions it is parsed
        // with the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            requireView().findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content, 1)
        }else{
            requireView().findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content)
        }

        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The click listener runs first and then dismiss, so onOk always precedes the
            // OnDissmiss notification.
            callback?.onOk()
            dismiss()
        }
    }

    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    private var dissmissCallbak: OnDissmiss? = null

    fun setDissmissCallback(callback: OnDissmiss) {
        this.dissmissCallbak = callback
    }

    /**
     * Runs on every dismissal, including the one after OK, so a listener here cannot tell OK apart
     * from cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dissmissCallbak?.onDismiss()
    }

    interface OnClickCallback {
        fun onOk()

    }


    interface OnDissmiss {
        fun onDismiss()

    }


}
