/*
 * Checks the add-activity form when submit is clicked and asks for confirmation before anything is
 * sent. The fields are checked in a fixed order, and the first empty one stops the click with a
 * toast, so only one message shows at a time. Once every check passes, a TipDialog carries the
 * values to AddActivityCommitCallback.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import org.jetbrains.anko.bundleOf

class AddActivityCommitClickListener(val activity: AddActivityActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        val theme = activity.findViewById<EditText>(R.id.et_theme).text.toString()
        if (theme.isEmpty()) {
            activity.myToast("请输入活动主题")
            return
        }

        // The teacher and type are read from the activity's own fields rather than from a view,
        // and an empty value counts as not chosen.
        if (activity.teacherId.isEmpty()) {
            activity.myToast("请选择主讲人")
            return
        }

        val position = activity.findViewById<EditText>(R.id.et_position).text.toString()
        if (position.isEmpty()) {
            activity.myToast("请输入活动地址")
            return
        }

        val startDate = activity.findViewById<TextView>(R.id.tv_start_date).text.toString()
        if (startDate.isEmpty()) {
            activity.myToast("请选择活动日期")
            return
        }

        val startTime = activity.findViewById<TextView>(R.id.tv_start_time).text.toString()
        if (startTime.isEmpty()) {
            activity.myToast("请选择开始时间")
            return
        }

        val endTime = activity.findViewById<TextView>(R.id.tv_end_time).text.toString()
        if (endTime.isEmpty()) {
            activity.myToast("请选择结束时间")
            return
        }

        // The type is checked after the times, so a form missing both reports the time first.
        if (activity.typeId.isEmpty()) {
            activity.myToast("请选择活动形式")
            return
        }

        val content = activity.findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isEmpty()) {
            activity.myToast("请填写活动内容")
            return
        }

        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "是否确认提交？")
        // The remark is not checked here; the callback reads it later and it may be empty.
        dialog.setCallback(AddActivityCommitCallback(this, theme, position, content, startDate, startTime, endTime))
        dialog.show(activity.supportFragmentManager, "commit")
    }

}
