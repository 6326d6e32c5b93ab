/*
 * Shows either an image or a remote PDF, chosen by the "type" extra (TYPE_IMG when absent), with
 * the source taken from the "url" extra. Images go into an ImageFragment placed in fl_content.
 * PDFs use a RemotePDFViewPager that reports back through this activity's DownloadFile.Listener
 * callbacks; only in onSuccess is a PDFPagerAdapter built over the downloaded file and the pager
 * added to fl_img.
 */
package com.obdera.assistant.ui.mine

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.fragment.ImageFragment

import com.obdera.assistant.R

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile

class PreViewActivity : TransparentStatusBarActivity(), DownloadFile.Listener {
    companion object {
        const val TYPE_IMG = 1
        const val TYPE_PDF = 2
    }

    override fun onFailure(e: Exception?) {
        Toast.makeText(this, e?.message ?: "PDF下载失败", Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        adapter = PDFPagerAdapter(this, destinationPath)
        pdfViewPager.adapter = adapter
        findViewById<FrameLayout>(R.id.fl_img).addView(pdfViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    private var adapter: PDFPagerAdapter? = null
    private val type by lazy { intent.getIntExtra("type", TYPE_IMG) }
    private val url by lazy { intent.getStringExtra("url") }
    private val imgFragment: Fragment by lazy { ImageFragment.newInstance(url) }
    private val pdfViewPager by lazy { RemotePDFViewPager(this,url,this) }

    override fun initClick() {
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        when (type) {
            TYPE_IMG -> supportFragmentManager.beginTransaction().replace(R.id.fl_content, imgFragment).commit()
            // The bare reference only forces the lazy viewer to be built, with this activity as
            // its listener; the view is attached later, in onSuccess.
            TYPE_PDF ->pdfViewPager
        }
    }


    override fun setContentView(): Int {
        return R.layout.activity_preview
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null when an image was shown or onSuccess never ran, so close is then skipped.
        adapter?.close()
    }
}
