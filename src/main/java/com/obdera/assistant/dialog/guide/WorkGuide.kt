/*
 * Shows a full-width, frameless guide dialog that walks the user through five stages with a single
 * "next" button. Each tap on tv_next runs one branch chosen by step. That branch hides the current
 * stage's views and shows the next stage's views. It may also move the dialog window and re-anchor
 * the button below the new stage's text. The fifth tap dismisses the dialog, and dismissal records
 * a "work" flag in shared preferences.
 */
package com.obdera.assistant.dialog.guide

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder

import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.views.MyProgressBar

import android.content.DialogInterface

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WorkGuide : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_work, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame and FadeDialog supplies the theme;
        // setStyle has to run in onCreate, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is sized here because the dialog exists by this point: full screen width,
        // content height, pinned to the top for the first stage.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar always starts at the fixed value 90, whatever the user's data is.
        requireView().findViewById<MyProgressBar>(R.id.progress_last).setProgress(90)
        requireView().findViewById<TextView>(R.id.tv_last_teacher).also {
            // Colour and bold cover positions 5 to 8, which start right after the full-width
            // colon, so only the text after the label is highlighted.
            var span = SpanBuilder("带教老师：赵医生")
                    .color(activity!!, 5, 8, R.color.colorOrange)
            span = span.bold(5, 8)
            it.text = span.build()
        }
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // step names the stage being left; every branch except the last ends with step++, so
            // each tap moves forward exactly one stage.
            when (step) {
                0 -> {
                    requireView().findViewById<View>(R.id.bg_head).invisible()
                    requireView().findViewById<SimpleDraweeView>(R.id.iv_head).gone()
                    requireView().findViewById<ImageView>(R.id.iv).gone()
                    requireView().findViewById<TextView>(R.id.tv).gone()
                    requireView().findViewById<ImageView>(R.id.iv_msg).visible()
                    requireView().findViewById<ImageView>(R.id.iv_1).visible()
                    requireView().findViewById<TextView>(R.id.tv_1).visible()
                    step++
                }
                1 -> {
                    requireView().findViewById<ImageView>(R.id.iv_msg).gone()
                    requireView().findViewById<ImageView>(R.id.iv_1).gone()
                    requireView().findViewById<TextView>(R.id.tv_1).gone()
                    // Moves the whole dialog window to the screen centre for this stage; the
                    // window keeps this gravity until it is changed again.
                    dialog!!.window!!.setGravity(Gravity.CENTER)
                    requireView().findViewById<ConstraintLayout>(R.id.cl_last_turn).visible()
                    requireView().findViewById<ImageView>(R.id.iv_2).visible()
                    requireView().findViewById<TextView>(R.id.tv_2).visible()
                    (requireView().findViewById<TextView>(R.id.tv_next).layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToBottom = R.id.tv_2
                        topMargin = 20
                    }
                    step++
                }
                2 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_last_turn).gone()
                    requireView().findViewById<ImageView>(R.id.iv_2).gone()
                    requireView().findViewById<TextView>(R.id.tv_2).gone()
                    // The window drops to the bottom edge and stays there for the remaining
                    // stages, because stage 3 does not change gravity.
                    dialog!!.window!!.setGravity(Gravity.BOTTOM)
                    requireView().findViewById<TextView>(R.id.tv_study).visible()
                    requireView().findViewById<ImageView>(R.id.iv_3).visible()
                    requireView().findViewById<TextView>(R.id.tv_3).visible()
                    (requireView().findViewById<TextView>(R.id.tv_next).layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToBottom = R.id.tv_3
                        topMargin = 50
                    }
                    step++
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_study).gone()
                    requireView().findViewById<ImageView>(R.id.iv_3).gone()
                    requireView().findViewById<TextView>(R.id.tv_3).gone()
                    requireView().findViewById<TextView>(R.id.tv_news).visible()
                    requireView().findViewById<ImageView>(R.id.iv_4).visible()
                    requireView().findViewById<TextView>(R.id.tv_4).visible()
                    (requireView().findViewById<TextView>(R.id.tv_next).layoutParams as ConstraintLayout.LayoutParams).apply {
                        topToBottom = R.id.tv_4
                        topMargin = 50
                    }
                    step++
                }
                // The fifth tap closes the guide, which triggers onDismiss.
                4 -> dismiss()
            }
        }
    }

    /**
     * Starts at 0 on every new instance, so a newly shown guide always begins at the first stage.
     */
    private var step = 0

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs whenever the dialog is dismissed, not only after the last stage, so closing early
        // also stores "work" = true.
        SPUtils.instance().put("work", true).apply()
    }


}
