/*
 * Handles the server reply to one attachment upload and, on success, records the file and shows it
 * in the attachment list. The returned path is stored with the local name in addActivity.files. A
 * row is then added to ll_file: a long press removes it, and a tap opens a preview or a download
 * prompt chosen by the file's extension. The row's listeners hold this subscriber to reach the
 * activity.
 */
package com.obdera.assistant.ui.mine

import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.AttachFile
import java.io.File

class AttachFileUploadSubscriber(val baseActivity: BaseActivity,
                                 helper: RequestHelper,
                                 val addActivity: AddActivityActivity, val uploadedFile: File) : ResultCommonSubscriber<JsonObject>(helper) {
    override fun onError(t: Throwable) {
        super.onError(t)
    }

    override fun onSuccess(data: JsonObject?) {
        val json = data
        addActivity.dismissDialog()
        // The body's success flag must be true; a missing or false flag takes the failure branch.
        if (json != null && json.optBoolean("success")) {
            val path = json.optString("path")
            // The item keeps the local name for display and the server path for later opening.
            val file = AttachFile(name = uploadedFile.name, path = path)
            addActivity.files.add(file)

            val itemView = addActivity.layoutInflater.inflate(R.layout.item_res, null)
            // Clears any compound drawables the layout puts on the name view.
            itemView.findViewById<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            itemView.findViewById<TextView>(R.id.tv_name).text = uploadedFile.name
            addActivity.findViewById<LinearLayout>(R.id.ll_file).addView(itemView)
            //长按删除
            itemView.setOnLongClickListener(AttachLongClickListener(itemView, file, this))

            // The match is on the name's suffix and ignores case. "a.PDF" matches and opens the
            // preview, and so does any name ending in "pdf" even without a dot.
            if (uploadedFile.name.endsWith("pdf", true)) {//预览pdf
                itemView.setOnClickListener(PdfPreviewClickListener(path, this))
            } else if (uploadedFile.name.endsWith("jpg", true) || uploadedFile.name.endsWith("png", true) || uploadedFile.name.endsWith("jpeg", true)) {//预览图片
                itemView.setOnClickListener(ImagePreviewClickListener(path, this))
            } else {//下载
                itemView.setOnClickListener(DownloadClickListener(path, this))
            }
        } else {
            addActivity.dismissDialog()
            // A null body has no message, so a generic one is shown instead.
            addActivity.myToast(json?.optString("msg") ?: "附件上传失败")
        }
    }
}
