/*
 * The grid has seven columns and seven rows of equal height. Row 0 holds the weekday names and
 * rows 1 to 6 the days. onDraw and onTouchEvent share the same cell arithmetic from firstOffset,
 * cellWidth and cellHeight. setLastMonth and setNextMonth move month and drop the marked days, so
 * the caller must set the days again for the new month. current keeps its day across month changes
 * and is ringed only when it falls in the month shown.
 */
package com.obdera.assistant.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Calendar
import java.util.Locale

/**
 * Month calendar of the attendance history. It shows one month (Sunday first), marks the days
 * given to setErrorDays ("yyyyMMdd") with a red dot and rings the chosen day. A tap on a day
 * chooses it and hands it ("yyyy-MM-dd") to the setOnClickDate callback.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    /** First day of the month shown. */
    private val month: Calendar = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
    }
    /**
     * Days as "yyyyMMdd", matched against each drawn date with its dashes removed.
     */
    private val errorDays = ArrayList<String>()
    private var onClickDate: ((String) -> Unit)? = null

    /** The chosen day, "yyyy-MM-dd"; today at first. */
    var current: String = format(Calendar.getInstance())
        private set

    /** Title of the month shown, e.g. "2024年05月". */
    val date: String
        get() = String.format(Locale.CHINA, "%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)

    /** The month shown, "yyyy-MM", as the month query takes it. */
    val ym: String
        get() = String.format(Locale.CHINA, "%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)

    private val weekNames = arrayOf("日", "一", "二", "三", "四", "五", "六")
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
    }
    private val weekPaint = Paint(textPaint).apply { color = Color.parseColor("#999999") }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F04848") }
    private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2196F3")
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setLastMonth() {
        month.add(Calendar.MONTH, -1)
        errorDays.clear()
        invalidate()
    }

    fun setNextMonth() {
        month.add(Calendar.MONTH, 1)
        errorDays.clear()
        invalidate()
    }

    fun setOnClickDate(listener: (String) -> Unit) {
        onClickDate = listener
    }

    fun setErrorDays(days: List<String>) {
        errorDays.clear()
        errorDays.addAll(days)
        invalidate()
    }

    /**
     * Number of day rows needed. For example, a 31-day month starting on Saturday has offset 6 and
     * 37 cells, and (37 + 6) / 7 = 6 rows.
     */
    private fun rows(): Int {
        val cells = firstOffset() + month.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (cells + 6) / 7
    }

    /**
     * Blank cells before day 1: 0 for a month starting on Sunday, 6 for one starting on Saturday.
     * This relies on month staying on day 1.
     */
    private fun firstOffset(): Int = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY

    private fun cellWidth(): Float = width / 7f

    /**
     * Height divided by seven: one weekday row plus six day rows, whether or not the month uses
     * all six.
     */
    private fun cellHeight(): Float = height / 7f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Asks for six sevenths of the width as height. For example, 700 px wide gives 600 px, so
        // each cell is 100 wide by about 86 high. An exact height from the parent wins through
        // resolveSize.
        val want = w / 7 * 6
        setMeasuredDimension(w, resolveSize(want, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cw = cellWidth()
        val ch = cellHeight()
        // Text is 40% of the cell height, capped at 14 sp. The same size is used for weekday and
        // day text.
        val textSize = minOf(ch * 0.4f, 14 * resources.displayMetrics.scaledDensity)
        textPaint.textSize = textSize
        weekPaint.textSize = textSize
        weekNames.forEachIndexed { i, s ->
            canvas.drawText(s, cw * i + cw / 2, ch / 2 + textSize / 3, weekPaint)
        }
        val offset = firstOffset()
        val days = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Works on a copy so that month stays on day 1 for firstOffset.
        val day = month.clone() as Calendar
        for (d in 1..days) {
            day.set(Calendar.DAY_OF_MONTH, d)
            // Cell index counted from the first day cell. For example, offset 3 and day 5 give
            // cell 7, which is column 0, drawn in grid row 2 below the weekday row.
            val cell = offset + d - 1
            val cx = cw * (cell % 7) + cw / 2
            val cy = ch * (cell / 7 + 1) + ch / 2
            val text = format(day)
            if (text == current) canvas.drawCircle(cx, cy, minOf(cw, ch) * 0.4f, checkPaint)
            canvas.drawText(d.toString(), cx, cy + textSize / 3, textPaint)
            // Dashes are removed so the "yyyy-MM-dd" text matches the "yyyyMMdd" form of
            // errorDays.
            if (errorDays.contains(text.replace("-", ""))) {
                canvas.drawCircle(cx, cy + minOf(cw, ch) * 0.3f, 2.5f * resources.displayMetrics.density, dotPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Taking DOWN is needed for the UP of the same tap to arrive here.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                performClick()
                val col = (event.x / cellWidth()).toInt()
                // Minus one skips the weekday row, so a tap there gives -1 and is ignored below.
                val row = (event.y / cellHeight()).toInt() - 1
                if (col !in 0..6 || row !in 0 until rows()) return true
                // The inverse of the drawing formula. For example, offset 3, row 1, column 0 gives
                // 1 * 7 + 0 - 3 + 1 = 5.
                val d = row * 7 + col - firstOffset() + 1
                // Blank cells before day 1 or after the last day change nothing.
                if (d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return true
                val day = month.clone() as Calendar
                day.set(Calendar.DAY_OF_MONTH, d)
                current = format(day)
                invalidate()
                onClickDate?.invoke(current)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    /**
     * Calendar months count from zero, hence the +1. current uses this same format, so the
     * equality check in onDraw works.
     */
    private fun format(c: Calendar): String = String.format(
        Locale.CHINA, "%d-%02d-%02d",
        c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)
    )
}
