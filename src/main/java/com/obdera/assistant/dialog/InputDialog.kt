/*
 * Shows a centred, frameless prompt dialog whose label and hint are built from a required "title"
 * argument, with the field optionally prefilled from a "content" argument. The host supplies those
 * arguments, registers an OnClickCallback through setCallback, and then shows it. Pressing OK with
 * non-empty text hands that text to the callback. The dialog does not close itself on OK, so the
 * callback owner decides when to call dismiss or clearContent.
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

class InputDialog : DialogFragment() {
    
    /**
     * Read lazily on first use, after arguments are attached; if no title argument was supplied,
     * the cast to non-null String throws.
     */
    private val title by lazy {
        arguments?.getSerializable("title") as String
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen (1080 px gives 918) and the height wraps the content.
        dialog!!.window!!.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_msg).text = "填写${title}"
        requireView().findViewById<EditText>(R.id.et_input).setText("")
        requireView().findViewById<EditText>(R.id.et_input).hint = "请填写${title}"
        // An absent or empty content leaves the field blank, as set just above.
        arguments?.getString("content")?.let {
            if (it.isNotEmpty())
                requireView().findViewById<EditText>(R.id.et_input).setText(it)

        }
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

            // Unlike the other input dialogs, nothing is cleared or dismissed here, so the dialog
            // stays open with its text after a successful OK.
            callback?.onOk(comment)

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
        fun onOk(comment: String)
    }
}
