/*
 * A vertical touch index of 27 entries drawn as text in equal rows of the content height. A touch
 * maps its y to a row, highlights that row through current and notifies the listener only when the
 * row changes. Lifting or cancelling clears the highlight without a callback, so the next touch
 * reports its first row again.
 */
package com.obdera.assistant.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical letter index (A to Z and #). Touching or sliding over a letter reports it to the
 * listener, once per letter change.
 */
class WaveSideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    interface OnSelectIndexItemListener {
        fun onSelectIndexItem(index: String)
    }

    private val indexItems = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
        "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    )
    private var listener: OnSelectIndexItemListener? = null
    /**
     * -1 means no row is highlighted.
     */
    private var current = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textAlign = Paint.Align.CENTER
    }
    /**
     * Copies paint, centre alignment included, and changes only the colour.
     */
    private val selectedPaint = Paint(paint).apply { color = Color.parseColor("#2196F3") }

    fun setOnSelectIndexItemListener(listener: OnSelectIndexItemListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        // Text is 12sp unless rows are shorter than 15sp, where it shrinks to 80% of a row.
        val textSize = minOf(itemHeight * 0.8f, 12 * resources.displayMetrics.scaledDensity)
        paint.textSize = textSize
        selectedPaint.textSize = textSize
        val x = width / 2f
        indexItems.forEachIndexed { i, s ->
            val y = paddingTop + itemHeight * i + (itemHeight + textSize) / 2 - paint.descent() / 2
            canvas.drawText(s, x, y, if (i == current) selectedPaint else paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val h = itemHeight()
                // Before layout there are no rows; the touch is still consumed.
                if (h <= 0f) return true
                // Height 540 with no padding gives rows of 20; y 105 maps to row 5, F; sliding
                // above or below the bar clamps to A or #.
                val i = ((event.y - paddingTop) / h).toInt().coerceIn(0, indexItems.size - 1)
                if (i != current) {
                    current = i
                    invalidate()
                    listener?.onSelectIndexItem(indexItems[i])
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                invalidate()
                if (event.action == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom).toFloat() / indexItems.size
}
