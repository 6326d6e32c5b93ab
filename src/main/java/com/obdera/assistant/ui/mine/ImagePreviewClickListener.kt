/*
 * Opens a tapped image attachment in PreViewActivity in image mode, passing its address through
 * resUrl with a fixed title.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import com.obdera.assistant.uitls.resUrl
import org.jetbrains.anko.startActivity

class ImagePreviewClickListener(val url: String, val subscriber: AttachFileUploadSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        subscriber.addActivity.startActivity<PreViewActivity>("url" to url.resUrl(), "type" to PreViewActivity.TYPE_IMG, "title" to "附件详情")
    }
}
