/*
 * When an attachment row is tapped, asks for storage read and write permission and passes the
 * outcome to AttachPermissionConsumer.
 */
package com.obdera.assistant.ui.work

import android.Manifest
import android.view.View
import com.obdera.assistant.network.entity.AttachFile
import com.tbruyelle.rxpermissions2.RxPermissions

class AttachItemClickListener(val file: AttachFile, val subscriber: AttachFileSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The permission request is tied to the host activity reached through the subscriber.
        RxPermissions(subscriber.host).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(AttachPermissionConsumer(this))
    }
}
