/*
 * Reuses the leave row layout for a reviewer's list: it shows the student's name, sets fixed start
 * and end labels, and always hides the check-in control and its divider. Status text, color and
 * leading icon come straight from the Leave entry.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Leave

import org.jetbrains.anko.textColorResource

class LeaveCheckAdapter(data: ArrayList<Leave>) : HFRecyclerAdapter<Leave>(data, R.layout.item_leave) {
    override fun onBind(holder: ViewHolder, position: Int, data: Leave) {
        holder.setText(R.id.tv_state, data.stateStr)
        holder.bind<TextView>(R.id.tv_state).textColorResource = data.stateColor
        holder.bind<TextView>(R.id.tv_state).setCompoundDrawablesWithIntrinsicBounds(data.statusIcon, 0, 0, 0)
        holder.setText(R.id.tv_leave_type, data.typeName)
        holder.bind<View>(R.id.view_line).gone()
        holder.bind<View>(R.id.tv_check_in).gone()
        holder.setText(R.id.tv_major_name, data.majorName)
        holder.setText(R.id.tv_name, data.sectionName)
        holder.setText(R.id.tv_start_time, "开始时间")
        holder.setText(R.id.tv_end_time, "结束时间")
        holder.setText(R.id.tv_student_name, data.studentName)
        // The creation time is cut to its first 16 characters and the dates to their first 10; a
        // null value skips substring.
        holder.setText(R.id.tv_apply_time, data.created?.substring(0,16))
        holder.setText(R.id.tv_start_state, data.startDate?.substring(0, 10))
        holder.setText(R.id.tv_end_state, data.endDate?.substring(0,10))
    }
}
