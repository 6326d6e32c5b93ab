/*
 * Opens a tapped PDF attachment in PreViewActivity in PDF mode; only the type differs from the
 * image preview listener.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import com.obdera.assistant.uitls.resUrl
import org.jetbrains.anko.startActivity

class PdfPreviewClickListener(val url: String, val subscriber: AttachFileUploadSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        subscriber.addActivity.startActivity<PreViewActivity>("url" to url.resUrl(), "type" to PreViewActivity.TYPE_PDF, "title" to "附件详情")
    }
}
