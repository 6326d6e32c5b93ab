/*
 * Asks before downloading an attachment. On OK, it hands the attachment's URL to the system as an
 * ACTION_VIEW intent so another app can open it.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.uitls.resUrl
import org.jetbrains.anko.bundleOf

class DownloadClickListener(val url: String, val subscriber: AttachFileUploadSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "是否下载该文件？")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                val it = Intent()
                it.action = Intent.ACTION_VIEW
                it.data = Uri.parse(url.resUrl())
                subscriber.addActivity.startActivity(it)
            }

            override fun onCancel() {
            }

        })
        // The "download" tag sets this dialog apart from the "del" and "commit" dialogs shown on
        // the same fragment manager.
        dialog.show(subscriber.addActivity.supportFragmentManager, "download")
    }
}
