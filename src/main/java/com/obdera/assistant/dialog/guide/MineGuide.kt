/*
 * Presents a top-anchored, full-width walkthrough overlay that moves through stages each time the
 * Next text is tapped. The click handler switches on step, hides the current stage's image, arrow
 * and caption, shows the next stage's views and increments step, so step names the stage currently
 * visible. The third stage reveals the avatar loaded from the "head" argument, and the last stage
 * swaps Next for a finish button. However the dialog closes, onDismiss stores a true "mine" flag
 * through SPUtils.
 */
package com.obdera.assistant.dialog.guide

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.uitls.resUrl
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class MineGuide : DialogFragment() {
    /**
     * Read lazily so the arguments bundle is only touched after attach; a missing "head" gives
     * an empty string, which is still passed through resUrl.
     */
    private val headImg: String by lazy {
        arguments?.getString("head") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_mine, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, so that the frameless
        // FadeDialog theme applies.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the dialog exists, so its window can be sized to full width and content
        // height and pinned to the top of the screen.
        dialog!!.window!!.setLayout(matchParent,wrapContent)
        dialog!!.window!!.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The avatar is loaded here, although it is the step 1 branch that makes iv_head visible.
        requireView().findViewById<SimpleDraweeView>(R.id.iv_head).setImageURI(headImg.resUrl())
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Example: the first tap at step 0 shows the settings stage and sets step to 1. The
            // second tap shows the avatar stage and sets step to 2. The third tap shows the menu
            // stage with the finish button, hides Next and leaves step at 3, which no branch
            // matches.
            when(step){
                0 ->{
                    requireView().findViewById<ImageView>(R.id.iv_scan).gone()
                    requireView().findViewById<ImageView>(R.id.iv_1).gone()
                    requireView().findViewById<TextView>(R.id.tv_1).gone()
                    requireView().findViewById<ImageView>(R.id.iv_setting).visible()
                    requireView().findViewById<ImageView>(R.id.iv_2).visible()
                    requireView().findViewById<TextView>(R.id.tv_2).visible()

                    step++
                }
                1 ->{
                    requireView().findViewById<ImageView>(R.id.iv_setting).gone()
                    requireView().findViewById<ImageView>(R.id.iv_2).gone()
                    requireView().findViewById<TextView>(R.id.tv_2).gone()
                    requireView().findViewById<SimpleDraweeView>(R.id.iv_head).visible()
                    requireView().findViewById<ImageView>(R.id.iv_3).visible()
                    requireView().findViewById<TextView>(R.id.tv_3).visible()
                    step++
                }
                2 ->{
                    requireView().findViewById<SimpleDraweeView>(R.id.iv_head).gone()
                    requireView().findViewById<ImageView>(R.id.iv_3).gone()
                    requireView().findViewById<TextView>(R.id.tv_3).gone()
                    requireView().findViewById<LinearLayout>(R.id.ll_menu).visible()
                    requireView().findViewById<ImageView>(R.id.iv_4).visible()
                    requireView().findViewById<TextView>(R.id.tv_4).visible()
                    requireView().findViewById<TextView>(R.id.tv_finish).visible()
                    // Hiding Next ends the sequence, since no branch handles step 3.
                    requireView().findViewById<TextView>(R.id.tv_next).gone()
                    step++
                }
            }
            // This listener is attached from inside the Next handler, so tv_finish gets its
            // dismiss action on the first Next tap and is set again on each later tap.
            requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Starts at 0 and counts the stages already passed; it is internal, so code in the same module
     * can read or change it.
     */
    internal var step = 0

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        SPUtils.instance()
            .put("mine", true)
            .apply()
    }
}
