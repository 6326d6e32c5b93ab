package cn.sinata.xldutils.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.sinata.xldutils.view.TitleBar

/**
 * Puts a TitleBar above the content set with setContentView. The bar keeps a top margin of the
 * status bar height, for screens drawn behind a transparent status bar.
 */
open class TitleActivity : BaseActivity() {

    private val mTitleBar: TitleBar by lazy { TitleBar(this) }

    // Read as the property titleBar and as getTitleBar().
    val titleBar: TitleBar
        @JvmName("titleBarView") get() = mTitleBar

    fun getTitleBar(): TitleBar = mTitleBar

    override fun setContentView(layoutResID: Int) {
        setContentView(layoutInflater.inflate(layoutResID, LinearLayout(this), false))
    }

    override fun setContentView(view: View?) {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * resources.displayMetrics.density).toInt())
        params.topMargin = statusBarHeight()
        (mTitleBar.parent as? ViewGroup)?.removeView(mTitleBar)
        root.addView(mTitleBar, params)
        root.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        super.setContentView(root)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        mTitleBar.titleView.text = title
    }

    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
