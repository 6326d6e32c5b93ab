/*
 * Shows a two-stage, top-anchored walkthrough overlay. The first Next tap notifies the listener
 * given to setOnNext, hides the tab and the first guide panel, reveals the second panel with its
 * image and caption, and advances step. Any later tap dismisses the dialog. Every dismissal stores
 * a true "study" flag through SPUtils.
 */
package com.obdera.assistant.dialog.guide

import android.content.DialogInterface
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
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class StudyGuide : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_study, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if(step == 0) {
                // The callback runs before the views change and is skipped when setOnNext was
                // never called, so it has to be registered before the first tap to be notified.
                onNext?.onNext()
                requireView().findViewById<ConstraintLayout>(R.id.tab).gone()
                requireView().findViewById<ConstraintLayout>(R.id.cl_guide_1).gone()
                requireView().findViewById<ConstraintLayout>(R.id.cl).visible()
                requireView().findViewById<ImageView>(R.id.iv).visible()
                requireView().findViewById<TextView>(R.id.tv).visible()
                step++
            }else{
                dismiss()
            }
        }
    }
    private var onNext: OnNext?=null
    private var step = 0

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnNext(onNext: OnNext) {
        this.onNext = onNext
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        SPUtils.instance().put("study", true).apply()
    }

    interface OnNext{
        fun onNext()
    }
}
