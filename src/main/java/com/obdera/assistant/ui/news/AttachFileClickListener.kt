/*
 * Sets the click handler for an attachment row. On tap, it asks for external storage read and
 * write permission and passes the single granted-or-not result to AttachFilePermissionConsumer.
 */
package com.obdera.assistant.ui.news

import android.Manifest
import android.view.View
import com.obdera.assistant.network.entity.AttachFile
import com.tbruyelle.rxpermissions2.RxPermissions

class AttachFileClickListener(val file: AttachFile, val subscriber: AttachFilesSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        RxPermissions(subscriber.newsActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(AttachFilePermissionConsumer(this))
    }
}
