/*
 * Builds a bar with a 48 dp minimum height from three FrameLayout children: a back TextView at the
 * start, a single-line title centred between 64 dp side margins, and a horizontal LinearLayout at
 * the end for added buttons. The back view calls onBackPressed only when the context is an
 * Activity. Every addRightButton overload ends in addButton, which creates the button, appends it
 * to both the layout and rightButtons, and returns it. rightButtons is the list that setTitleColor
 * and getRightButton read.
 */
package cn.sinata.xldutils.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.sinata.xldutils.R

/**
 * Title bar: a back button on the left (finishes the activity), the title in the middle and
 * buttons added on the right.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val leftView: TextView = TextView(context)
    val titleView: TextView = TextView(context)
    private val rightLayout = LinearLayout(context)
    private val rightButtons = ArrayList<TextView>()

    init {
        minimumHeight = dp(48)
        val padding = dp(12)
        leftView.gravity = Gravity.CENTER_VERTICAL
        leftView.setPadding(padding, 0, padding, 0)
        leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)
        leftView.setOnClickListener { (context as? Activity)?.onBackPressed() }
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView.gravity = Gravity.CENTER
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setSingleLine()
        titleView.setTextColor(ContextCompat.getColor(context, R.color.textColor))
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        // 64 dp is reserved on each side for the back and right views; a longer title stays on one
        // line inside these margins.
        titleParams.leftMargin = dp(64)
        titleParams.rightMargin = dp(64)
        addView(titleView, titleParams)

        rightLayout.orientation = LinearLayout.HORIZONTAL
        rightLayout.gravity = Gravity.CENTER_VERTICAL
        addView(rightLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    /**
     * Truncates toward zero: 12 dp at density 2.625 is 31.5, so 31 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    // Colour resource for the texts of the bar (title, back and right buttons).
    fun setTitleColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        titleView.setTextColor(color)
        leftView.setTextColor(color)
        // Buttons added later copy titleView's current colour in addButton, so they match as well.
        rightButtons.forEach { it.setTextColor(color) }
    }

    fun showLeft(show: Boolean) {
        leftView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Indexes follow the order in which buttons were added; an index outside the list returns null
     * instead of throwing.
     */
    fun getRightButton(index: Int): TextView? = rightButtons.getOrNull(index)

    // addRightButton is called with several parameter names for the image and the listener; each
    // overload below answers one spelling and all add the same button.
    fun addRightButton(text: String? = null, imgRes: Int = 0, onClickListener: View.OnClickListener): TextView =
        addButton(text, imgRes, onClickListener)

    /**
     * A null imageId becomes 0, which addButton treats as no icon.
     */
    @JvmName("addRightButtonImageId")
    fun addRightButton(text: String? = null, imageId: Int?, onClickListener: View.OnClickListener): TextView =
        addButton(text, imageId ?: 0, onClickListener)

    fun addRightButton(text: String?, listener: View.OnClickListener): TextView =
        addButton(text, 0, listener)

    @JvmName("addRightButtonOnClick")
    fun addRightButton(text: String, onClick: View.OnClickListener): TextView =
        addButton(text, 0, onClick)

    @JvmName("addRightButtonClickListener")
    fun addRightButton(text: String, clickListener: View.OnClickListener?): TextView =
        addButton(text, 0, clickListener)

    /**
     * The colour is copied from the title when the button is made; with a null listener, clicks on
     * the button do nothing.
     */
    private fun addButton(text: String?, imgRes: Int, listener: View.OnClickListener?): TextView {
        val button = TextView(context)
        button.gravity = Gravity.CENTER
        button.setPadding(dp(12), 0, dp(12), 0)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        button.setTextColor(titleView.currentTextColor)
        button.text = text
        // 0 means no icon; any other resource is placed to the left of the text.
        if (imgRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0)
        }
        button.setOnClickListener(listener)
        rightLayout.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        rightButtons.add(button)
        return button
    }
}
