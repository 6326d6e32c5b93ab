package com.obdera.assistant.views

import android.widget.ImageView

/**
 * Plays a list of drawable frames on an ImageView, one every duration ms, once or in a loop.
 * It starts on its own when built (on the view's next frame, so a listener set right after the
 * constructor still hears the start). Entries of -1 are skipped.
 */
class FrameAnimation(
    private val imageView: ImageView,
    private val frames: IntArray,
    private val duration: Int,
    private val isRepeat: Boolean
) {

    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
        fun onAnimationRepeat()
    }

    private var listener: AnimationListener? = null
    private var released = false
    private var index = 0

    private val next = object : Runnable {
        override fun run() {
            if (released) return
            if (index >= frames.size) {
                if (isRepeat) {
                    index = 0
                    listener?.onAnimationRepeat()
                } else {
                    listener?.onAnimationEnd()
                    return
                }
            }
            if (index == 0 && frames.isEmpty()) {
                listener?.onAnimationEnd()
                return
            }
            val res = frames[index++]
            if (res != -1) imageView.setImageResource(res)
            imageView.postDelayed(this, duration.toLong())
        }
    }

    init {
        imageView.post {
            if (!released) {
                listener?.onAnimationStart()
                next.run()
            }
        }
    }

    fun setAnimationListener(listener: AnimationListener) {
        this.listener = listener
    }

    fun release() {
        released = true
        imageView.removeCallbacks(next)
    }
}
