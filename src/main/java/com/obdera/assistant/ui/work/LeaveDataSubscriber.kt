/*
 * Fills the leave card on the work screen from the first row of a LeaveList response. It sets the
 * state text and colour, a title chosen from returnStatus, the type, the start and end dates and
 * the application time. It then sends the card's click to LeaveDataClickListener with that row. A
 * null response or a total of 0 leaves the card untouched.
 */
package com.obdera.assistant.ui.work

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.LeaveList
import org.jetbrains.anko.setTextColorResource

class LeaveDataSubscriber(
    private val fragment: BaseFragment,
    helper: RequestHelper,
    val workFragment: WorkFragment
) :
    ResultCommonSubscriber<LeaveList>(helper) {
    override fun onSuccess(data: LeaveList?) {
        // Only total is checked, so rows must hold at least one item whenever total is nonzero.
        if (data != null && data.total != 0) {
            val leaveData = data.rows[0]
            // Drops the first two characters of stateStr, so stateStr must be at least two
            // characters long.
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_state).text =
                leaveData.stateStr.substring(2, leaveData.stateStr.length)
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_state)
                .setTextColorResource(leaveData.stateColor)
            // A null or 0 returnStatus gives 请假, and any other value gives 销假.
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_tile)
                .text = if (leaveData.returnStatus != null) if (leaveData.returnStatus == 0) "请假" else "销假" else "请假"
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_type)
                .text = String.format("请假类型：%s", leaveData.typeName)
            // A null startDate or endDate is formatted as the text null; non-null dates need at
            // least 10 characters.
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_time)
                .text = String.format(
                "起止时间：%s—%s",
                leaveData.startDate?.substring(0, 10),
                leaveData.endDate?.substring(0, 10)
            )
            // Keeps the first 16 characters of created and turns every dash into a slash.
            workFragment.requireView().findViewById<TextView>(R.id.tv_apply_time).text =
                leaveData.created.substring(0, 16).replace("-", "/")
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_leave)
                .setOnClickListener(LeaveDataClickListener(leaveData, this))
        }
    }
}
