/*
 * Shows a centred, frameless consent dialog whose message links to two agreement pages, and
 * records the user's choice in shared preferences. onCreate picks the style, onActivityCreated
 * sizes the window, and onViewCreated builds the styled message and wires the two buttons.
 * Accepting writes the isAccept flag and then dismisses. onDismiss reads that flag back: when it
 * is missing or false it finishes the host activity, otherwise it calls the registered callback.
 * The callback is read only on dismissal, so it must be set before the user can close the dialog.
 */
package com.obdera.assistant.dialog

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.screenWidth

import com.obdera.assistant.R
import com.obdera.assistant.ui.H5Activity

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

class RuleDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.dialog_rule, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen, truncated to an int, so a 1080-pixel screen gives 918;
        // the height wraps the content.
        dialog!!.window!!.setLayout((screenWidth(this) * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        // Touches outside the window do not close the dialog, so the user has to choose one of the
        // two buttons.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_msg).gravity = Gravity.START
        requireView().findViewById<TextView>(R.id.tv_msg).typeface = Typeface.DEFAULT
        requireView().findViewById<TextView>(R.id.tv_msg).textSize = 14f

        // The ClickableSpan handlers below only receive taps when the TextView uses
        // LinkMovementMethod.
        requireView().findViewById<TextView>(R.id.tv_msg).movementMethod = LinkMovementMethod.getInstance();

        requireView().findViewById<TextView>(R.id.tv_title).text = "华创规培隐私政策"
        val text="      欢迎使用“华创规培”！我们非常重视您的个人信息和隐私保护。在您使用“华创规培”服务之前，请仔细阅读《华创规培隐私协议》和《华创规培用户协议》，我们将严格按照经您同意的各项条款使用您的个人信息,以便为您提供更好的服务请同意此政策和协议。\n" +
                "      请点击“同意”开始使用我们的产品和服务,我们将尽全力保护您的个人信息安全。"
        // Both agreement titles are 10 characters long, separated by one character
        val privacyIf=text.indexOf("《",0,false)
        // If the first 《 sits at index p, the privacy title covers p to p+10, and the user title
        // starts at p+11, just past the one-character separator, and ends at p+21.
        val endIndex=privacyIf+10
        val userIf=privacyIf+11

        // The span offsets are computed from the text variable, so this literal has to stay
        // identical to it or the coloured and clickable ranges shift.
        requireView().findViewById<TextView>(R.id.tv_msg).text =SpanBuilder("      欢迎使用“华创规培”！我们非常重视您的个人信息和隐私保护。在您使用“华创规培”服务之前，请仔细阅读《华创规培隐私协议》和《华创规培用户协议》，我们将严格按照经您同意的各项条款使用您的个人信息,以便为您提供更好的服务请同意此政策和协议。\n" +
                "      请点击“同意”开始使用我们的产品和服务,我们将尽全力保护您的个人信息安全。")
                .color(activity!!,privacyIf,endIndex,R.color.colorPrimary)
                .color(activity!!,userIf,userIf+10,R.color.colorPrimary)
                .clickSpan(privacyIf,endIndex,object :ClickableSpan(){
                    override fun onClick(widget: View) {
                        // Opens H5Activity with title and url extras; the safe call does nothing
                        // once the fragment is detached.
                        activity?.startActivity<H5Activity>("title" to "隐私政策", "url" to "http://203.0.113.10:54012/account/getPrivacyAgreement")
                    }
                })
                .clickSpan(userIf,userIf+10,object :ClickableSpan(){
                    override fun onClick(widget: View) {
                        activity?.startActivity<H5Activity>("title" to "用户协议", "url" to "http://203.0.113.10:54012/account/getUserAgreement")
                    }
                })
                .build()

        requireView().findViewById<TextView>(R.id.tv_ok).text = "同意"
        requireView().findViewById<TextView>(R.id.tv_cancel).text = "不同意并退出"
        // Cancel dismisses without writing the flag, so onDismiss finishes the activity unless an
        // earlier acceptance is already stored.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The flag must be written before dismiss, because onDismiss reads it to decide
            // between finishing the activity and calling the callback.
            SPUtils.instance().put("isAccept", true).apply()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!SPUtils.instance().getBoolean("isAccept", false)) {
            activity?.let { it.finish() }
        } else {
            callback?.let { it.onOk() }
        }
    }

    interface OnClickCallback {
        fun onOk()
    }

    /**
     * The callback lives only in this field and is not put into the arguments or the saved state.
     */
    private var callback: OnClickCallback? = null
    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

}
