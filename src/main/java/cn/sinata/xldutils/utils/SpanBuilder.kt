/*
 * A single SpannableString is wrapped. Each call adds a color, bold or click span over the range
 * [start, end) and returns the builder for chaining, and build() hands back that same spannable.
 */
package cn.sinata.xldutils.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat

class SpanBuilder(text: String) {

    private val span = SpannableString(text)

    fun color(context: Context, start: Int, end: Int, colorRes: Int): SpanBuilder {
        // With EXCLUSIVE_EXCLUSIVE, text inserted later at either edge is not styled. A range
        // outside the text throws.
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun bold(start: Int, end: Int): SpanBuilder {
        span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * A ClickableSpan reacts only when the TextView has a movement method such as
     * LinkMovementMethod.
     */
    fun clickSpan(start: Int, end: Int, clickableSpan: ClickableSpan): SpanBuilder {
        span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * build() returns the live spannable, not a copy, so later calls on the builder still change
     * it.
     */
    fun build(): CharSequence = span
}
