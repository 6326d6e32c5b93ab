/*
 * A five-star rating view drawn with a Path on a Canvas. The float field star drives onDraw, which
 * lights each star's cell from the left by the part of the score falling in it. Touches write
 * whole numbers into star and notify the listener only on a change, while setStar writes any
 * clamped value silently. starSize gives layout, drawing and hit-testing the same square cell.
 */
package com.obdera.assistant.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * Five stars drawn in code; a tap or drag sets the score (a whole number of stars, 1 to 5) and
 * tells the listener. setStar shows a score without telling it.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    fun interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    private val starCount = 5
    /**
     * Holds 0 to 5, and touch only stores 1 to 5; because touch compares against it, tapping the
     * value last given to setStar reports nothing.
     */
    private var star = 0f
    private var listener: OnRatingChangeListener? = null
    private val path = Path()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }

    fun setStar(star: Float) {
        this.star = star.coerceIn(0f, starCount.toFloat())
        invalidate()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no height limit the bar is 24dp tall (48px at density 2) and asks for five square
        // cells plus padding in width.
        val h = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            (24 * resources.displayMetrics.density).toInt()
        else MeasureSpec.getSize(heightMeasureSpec)
        val w = resolveSize(h * starCount + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = starSize()
        if (size <= 0f) return
        for (i in 0 until starCount) {
            val cx = paddingLeft + size * i + size / 2
            val cy = paddingTop + size / 2
            starPath(cx, cy, size / 2 * 0.9f)
            canvas.drawPath(path, emptyPaint)
            // Share of star i that is lit: with star 2.5, stars 0 and 1 get 1, star 2 gets 0.5
            // (its left half) and the rest get 0.
            val part = (star - i).coerceIn(0f, 1f)
            if (part > 0f) {
                canvas.save()
                canvas.clipRect(cx - size / 2, 0f, cx - size / 2 + size * part, height.toFloat())
                canvas.drawPath(path, fillPaint)
                canvas.restore()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val size = starSize()
                if (size <= 0f) return true
                // Truncation picks the cell under the finger: size 48, no padding, x 100 gives
                // 100/48 + 1 = 3.08, so 3 stars; points left of the padding or past the last cell
                // clamp to 1 or 5.
                val count = ((event.x - paddingLeft) / size + 1).toInt().coerceIn(1, starCount).toFloat()
                if (count != star) {
                    star = count
                    invalidate()
                    listener?.onRatingChange(star)
                }
                if (event.action == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * Smaller of content height and a fifth of content width, so five square cells fit both ways;
     * 300 by 48 gives 48.
     */
    private fun starSize(): Float {
        val h = (height - paddingTop - paddingBottom).toFloat()
        val w = (width - paddingLeft - paddingRight).toFloat() / starCount
        return minOf(h, w)
    }

    private fun starPath(cx: Float, cy: Float, r: Float) {
        path.reset()
        val inner = r * 0.4f
        // Ten points alternate between the outer radius and 0.4 of it, 36 degrees apart, starting
        // at -90 degrees, straight up on screen; the shared path is overwritten on each call.
        for (k in 0 until 10) {
            val radius = if (k % 2 == 0) r else inner
            val a = Math.toRadians(-90.0 + k * 36.0)
            val x = cx + (radius * cos(a)).toFloat()
            val y = cy + (radius * sin(a)).toFloat()
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }
}
