/*
 * When the download dialog's OK is pressed, hands the attachment's resolved URL to the system as
 * an ACTION_VIEW intent; cancel does nothing.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.net.Uri
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.uitls.resUrl

class AttachDownloadCallback(val consumer: AttachPermissionConsumer) : TipDialog.OnClickCallback {
    override fun onCancel() {
    }

    override fun onOk() {
        consumer.listener.let {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The same resUrl resolution as the preview path turns the stored file path into the
            // URI opened here.
            intent.data = Uri.parse(it.file.path.resUrl())
            it.subscriber.host.startActivity(intent)
        }

    }

}
