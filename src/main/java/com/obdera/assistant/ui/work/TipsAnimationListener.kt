/*
 * Hides the tips text view on the work fragment's screen when an animation ends; start and repeat
 * events do nothing.
 */
package com.obdera.assistant.ui.work

import android.view.animation.Animation
import android.widget.TextView

import cn.sinata.xldutils.gone

import com.obdera.assistant.R

class TipsAnimationListener(
        private val workFragment: WorkFragment) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        workFragment.requireView().findViewById<TextView>(R.id.tv_tips).gone()
    }

    override fun onAnimationStart(animation: Animation?) {}

}
