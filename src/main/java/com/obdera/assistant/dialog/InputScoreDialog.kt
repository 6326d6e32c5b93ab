/*
 * Collects a numeric score in a centred, frameless dialog and passes it as a Double to an
 * OnClickCallback registered with setCallback. An optional "score" argument prefills the field. On
 * OK, the text is checked for emptiness and parsed, then handed to the callback. Only after that
 * is the field cleared and the dialog dismissed.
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

class InputScoreDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input_score, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // Zero doubles as the absent value, so a stored score of exactly 0.0 is not prefilled.
        arguments?.getDouble("score", 0.0)?.let {
            if (it != 0.0) requireView().findViewById<EditText>(R.id.et_input).setText(it.toString())
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {

            val comment = requireView().findViewById<EditText>(R.id.et_input).text.toString()

            if (comment.isEmpty()) {
                myToast("请填写分数")
                return@setOnClickListener
            }
            // A parse failure such as "abc", or an exception from the callback, lands in the
            // catch, so the field is neither cleared nor dismissed. By contrast, "12.5" becomes
            // 12.5 and closes the dialog.
            try {
                callback?.onOk(comment.toDouble())
                clearContent()
                dismiss()
            } catch (e: Exception) {
                myToast("请填写正确的分数")
            }

        }

    }

    /**
     * The callback is held only in this field and not in the arguments, so a fragment rebuilt by
     * the system has no callback until setCallback is called again.
     */
    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }


    fun clearContent() {
        requireView().findViewById<EditText>(R.id.et_input).setText("")

    }


    interface OnClickCallback {
        fun onOk(score: Double)
    }
}
