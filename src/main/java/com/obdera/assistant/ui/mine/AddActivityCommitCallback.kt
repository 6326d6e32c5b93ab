/*
 * Sends a new activity to the server when the user confirms the submit dialog; the text values
 * checked by the click listener come in through the constructor.
 */
package com.obdera.assistant.ui.mine

import android.widget.EditText
import cn.sinata.xldutils.defaultScheduler
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager

class AddActivityCommitCallback(val listener: AddActivityCommitClickListener, val theme: String, val position: String, val content: String, val startDate: String, val startTime: String, val endTime: String) : TipDialog.OnClickCallback {
    override fun onOk() {
        // The remark, teacher, type, files and participant lists are read from the screen when OK
        // is tapped, so any edits made while the dialog was open are included.
        HttpManager.createActivity(theme, listener.activity.teacherId, position, listener.activity.typeId, content,
                listener.activity.findViewById<EditText>(R.id.et_remark).text.toString(),
                startDate, startTime, endTime, listener.activity.files,
                listener.activity.staffList, listener.activity.teacherList)
                .defaultScheduler()
                .subscribe(SubmitSubscriber(listener.activity, true, listener.activity, listener.activity))
    }

    override fun onCancel() {
    }
}
