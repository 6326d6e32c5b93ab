/*
 * Fills each item_leave_hospital row from a StopStudy record. The status text, its colour and its
 * left icon all come ready-made from the entity. The type, student, category, creation time and
 * leave date are then set as plain text.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.StopStudy

import org.jetbrains.anko.setTextColorResource

class LeaveHospitalListAdapter(data: ArrayList<StopStudy>,
                               private val type: Int=0) : HFRecyclerAdapter<StopStudy>(data, R.layout.item_leave_hospital) {
    override fun onBind(holder: ViewHolder, position: Int, data: StopStudy) {
        holder.setText(R.id.tv_status, data.statusStr)
        holder.bind<TextView>(R.id.tv_status).setTextColorResource(data.statusColor)
        // Only a left compound drawable is set, and passing 0 for the other three sides leaves
        // them empty. statusImg must be a drawable resource id, or 0 for no icon.
        holder.bind<TextView>(R.id.tv_status).setCompoundDrawablesWithIntrinsicBounds(data.statusImg, 0, 0, 0)
        holder.setText(R.id.tv_type_name, data.typeName)
        holder.setText(R.id.tv_name, data.studentName)
        holder.setText(R.id.tv_cause, data.categoryName)
        holder.setText(R.id.tv_time, data.created)
        holder.setText(R.id.tv_date, data.leaveDate)
    }
}
