/*
 * Acts on the storage-permission result for a tapped attachment. Images and names ending in "pdf"
 * open in PreViewActivity. Any other file brings up a confirmation dialog whose OK button goes to
 * AttachDownloadCallback, and a refusal only shows a toast.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl
import io.reactivex.functions.Consumer
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

 class AttachPermissionConsumer(val listener: AttachItemClickListener) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
            val file = listener.file
            val host = listener.subscriber.host
            // The check needs a non-null name, so a null name always goes to the download dialog.
            if (file.name?.isImage() == true || file.name?.endsWith("pdf") == true) {

                // The pdf test runs first, so a file ending in "pdf" gets type 2 and any image
                // gets type 1.
                val type = if (file.name!!.endsWith("pdf")) 2 else 1
                host.startActivity<PreViewActivity>(
                    "url" to file.path.resUrl(),
                    "type" to type,
                    "title" to "附件详情"
                )

            } else {
                // The dialog's callback keeps this consumer so it can reach the file and host.
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                dialog.setCallback(AttachDownloadCallback(this))
                dialog.show(host.supportFragmentManager, "download")
            }
        } else {
            listener.subscriber.host.myToast("请在应用设置中打开文件读写权限")
        }
    }
}
