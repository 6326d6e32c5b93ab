/*
 * Collects free text in a centred, frameless dialog whose label, hint and toasts all embed the
 * required "title" argument. The host registers an OnClickCallback through setCallback before
 * showing it. On OK, empty text triggers a toast. Otherwise the text goes to the callback, then
 * the field is cleared and the dialog dismissed.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.screenWidth
import com.obdera.assistant.R
import org.jetbrains.anko.wrapContent

class InputTextDialog : DialogFragment() {
    /**
     * Resolved lazily when the view is first filled in; the cast fails if no title argument was
     * supplied.
     */
    private val title by lazy {
        arguments?.getSerializable("title") as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input_text, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        // Taps outside the window do not close it; the cancel button and a successful OK are the
        // ways this class calls dismiss.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_msg).text = "填写${title}"
        requireView().findViewById<EditText>(R.id.et_input).hint = "请填写${title}"
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {

            val comment = requireView().findViewById<EditText>(R.id.et_input).text.toString()

            if (comment.isEmpty()) {
                myToast("请填写${title}")
                return@setOnClickListener
            }
            // No parsing happens here, so the catch only receives exceptions thrown by the
            // callback. In that case the text stays and the dialog remains open.
            try {
                callback?.onOk(comment)
                clearContent()
                dismiss()
            } catch (e: Exception) {
                myToast("请填写正确的${title}")
            }

        }

    }

    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }


    fun clearContent() {
        requireView().findViewById<EditText>(R.id.et_input).setText("")

    }


    interface OnClickCallback {
        fun onOk(score: String)
    }
}
