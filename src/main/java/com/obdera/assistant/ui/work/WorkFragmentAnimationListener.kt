/*
 * Keeps WorkFragment's tip text in step with a FrameAnimation. At start it makes the doctor image
 * unclickable and animates the next tip in. At end it releases the animation, advances the
 * fragment's indext counter, makes the image clickable again and animates the tip out. Both
 * callbacks need the fragment's view, because requireView throws when there is none.
 */
package com.obdera.assistant.ui.work

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.visible

import com.obdera.assistant.R
import com.obdera.assistant.views.FrameAnimation

class WorkFragmentAnimationListener(private val workFragment: WorkFragment) : FrameAnimation.AnimationListener {
    override fun onAnimationEnd() {
        workFragment.frameAnimation?.release()
        workFragment.indext++
        val doctor = workFragment.requireView().findViewById<ImageView>(R.id.doctor)
        if (doctor != null) {
            doctor.isClickable = true
        }
        val anim = AnimationUtils.loadAnimation(workFragment.activity, R.anim.tips_sacle_out)
        workFragment.requireView().findViewById<TextView>(R.id.tv_tips).startAnimation(anim)
        anim.setAnimationListener(TipsAnimationListener(workFragment))
    }

    override fun onAnimationStart() {
        val doctor = workFragment.requireView().findViewById<ImageView>(R.id.doctor)
        doctor.isClickable = false
        workFragment.requireView().findViewById<TextView>(R.id.tv_tips).visible()
        val anim = AnimationUtils.loadAnimation(workFragment.activity, R.anim.tips_sacle_in)
        workFragment.requireView().findViewById<TextView>(R.id.tv_tips).startAnimation(anim)
        // indext wraps by modulo, so with 3 tips and indext 4 the text is tips[1]; an empty tips
        // list makes the modulo throw ArithmeticException.
        workFragment.requireView().findViewById<TextView>(R.id.tv_tips).text = workFragment.tips[workFragment.indext % workFragment.tips.size]
    }

    override fun onAnimationRepeat() {

    }

}
