/*
 * The constructor registers a global layout listener on the window's decor view, and setListener
 * builds an instance and attaches the callback. On each layout, the visible frame height is
 * compared with the last stored height.
 */
package com.obdera.assistant.uitls

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells when the soft keyboard opens or closes, by watching the visible height of the window.
 */
class SoftKeyBoardListener private constructor(activity: Activity) {

    private val rootView: View = activity.window.decorView
    private var rootViewVisibleHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            // The first layout only records the baseline height and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@addOnGlobalLayoutListener
            }
            if (rootViewVisibleHeight == visibleHeight) return@addOnGlobalLayoutListener
            // A change of more than 200 px is taken as the keyboard.
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // The stored height moves only on a change past the threshold, so smaller shifts
                // are measured against the older baseline. For example, 1800 to 1000 reports show
                // with 800.
                listener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                rootViewVisibleHeight = visibleHeight
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                listener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                rootViewVisibleHeight = visibleHeight
            }
        }
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    companion object {
        @JvmStatic
        fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            // No reference is kept to the instance. It stays in use through the layout listener
            // registered in its init block.
            SoftKeyBoardListener(activity).listener = listener
        }
    }
}
