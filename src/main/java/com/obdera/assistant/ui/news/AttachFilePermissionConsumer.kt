/*
 * Decides what happens to a tapped attachment once its permissions are answered. Images and PDFs
 * open in PreViewActivity. Other files go through a TipDialog whose DownloadCallback opens the
 * file's address. A refusal only shows a toast.
 */
package com.obdera.assistant.ui.news

import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl
import io.reactivex.functions.Consumer
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class AttachFilePermissionConsumer(val listener: AttachFileClickListener) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (t) {
            // 图片和pdf直接预览，其他文件询问是否下载
            if (isImage(listener.file.name) || listener.file.name.endsWith("pdf")) {
                // The type repeats the case-sensitive pdf suffix test: "report.pdf" gets TYPE_PDF,
                // and any name isImage accepts gets TYPE_IMG. The path is passed through resUrl
                // before it is handed over.
                listener.subscriber.newsActivity.startActivity<PreViewActivity>("url" to listener.file.path.resUrl(), "type" to if (listener.file.name.endsWith("pdf")) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG,"title" to "附件详情")
            } else {
                with(TipDialog()) {
                    arguments = bundleOf("msg" to "是否下载该文件？")
                    callback = DownloadCallback(this@AttachFilePermissionConsumer)
                    show(listener.subscriber.newsActivity.supportFragmentManager,"download")
                }
            }
        } else
            listener.subscriber.newsActivity.myToast("请在应用设置中打开文件读写权限")
    }
}
