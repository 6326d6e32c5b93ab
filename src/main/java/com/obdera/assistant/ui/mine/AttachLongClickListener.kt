/*
 * Lets the user remove an uploaded attachment by long-pressing its row, after confirming in a
 * dialog.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.widget.LinearLayout
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.entity.AttachFile
import org.jetbrains.anko.bundleOf

class AttachLongClickListener(val itemView: View, val attachFile: AttachFile, val subscriber: AttachFileUploadSubscriber) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val dialog = TipDialog()
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                subscriber.addActivity.findViewById<LinearLayout>(R.id.ll_file).removeView(itemView)
                // Removing both the row and the list entry keeps the submitted files in step with
                // what is shown.
                subscriber.addActivity.files.remove(attachFile)
            }

            override fun onCancel() {
            }
        })
        dialog.arguments = bundleOf("msg" to "是否删除附件？")
        dialog.show(subscriber.addActivity.supportFragmentManager, "del")
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true
    }
}
