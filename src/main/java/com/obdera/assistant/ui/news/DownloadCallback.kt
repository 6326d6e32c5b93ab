/*
 * Handles the download prompt. Confirming hands the attachment's resUrl address to an ACTION_VIEW
 * intent so another app opens or downloads it, and cancelling does nothing.
 */
package com.obdera.assistant.ui.news

import android.content.Intent
import android.net.Uri
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.uitls.resUrl

class DownloadCallback(private val consumer: AttachFilePermissionConsumer) : TipDialog.OnClickCallback {
    override fun onOk() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(consumer.listener.file.path.resUrl())
        consumer.listener.subscriber.newsActivity.startActivity(intent)
    }

    override fun onCancel() {

    }

}
