/*
 * Shows a top-anchored walkthrough overlay with two stages and no step counter. Tapping Next moves
 * the window to the bottom, hides the title bar, first image, caption and Next itself, and reveals
 * the action hint, second image, caption and finish button. Finish dismisses the dialog, and any
 * dismissal stores a true "turn" flag through SPUtils.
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

class TurnGuide : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_turn, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog has been created, so it is sized and placed at
        // the top here.
        dialog!!.window!!.setLayout(matchParent,wrapContent)
        dialog!!.window!!.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Changing the gravity of the live window shifts the overlay to the bottom of the
            // screen for the second stage.
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            requireView().findViewById<ConstraintLayout>(R.id.titleBar).gone()
            requireView().findViewById<ImageView>(R.id.iv).gone()
            requireView().findViewById<TextView>(R.id.tv).gone()
            // Next is hidden once it has been used, so the stage change runs only a single time.
            requireView().findViewById<TextView>(R.id.tv_next).gone()
            requireView().findViewById<TextView>(R.id.tv_action).visible()
            requireView().findViewById<ImageView>(R.id.iv_2).visible()
            requireView().findViewById<TextView>(R.id.tv_2).visible()
            requireView().findViewById<TextView>(R.id.tv_finish).visible()
        }
        // This is attached right away, so finish works as soon as Next makes it visible.
        requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            dismiss()
        }
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        SPUtils.instance().put("turn", true).apply()
    }
}
