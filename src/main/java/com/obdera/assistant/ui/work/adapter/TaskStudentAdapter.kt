/*
 * Lists each task's student with a state label whose text and color resource both come from the
 * Task's stateStr and stateColor.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Task

import org.jetbrains.anko.textColorResource

class TaskStudentAdapter(data: ArrayList<Task>) : HFRecyclerAdapter<Task>(data, R.layout.item_outin_room) {

    override fun onBind(holder: ViewHolder, position: Int, data: Task) {
        holder.setText(R.id.tv_name,data.studentName)
        // Cleared on every bind so a recycled row shows no earlier date.
        holder.setText(R.id.tv_date,"")
        holder.setText(R.id.tv_state,data.stateStr)
        (holder.bind(R.id.tv_state) as TextView).textColorResource = data.stateColor
    }
}
