/*
 * Lists tasks with their name, teacher name and end date.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Task

class TaskAdapter(data: ArrayList<Task>) : HFRecyclerAdapter<Task>(data, R.layout.item_my_task) {

    override fun onBind(holder: ViewHolder, position: Int, data: Task) {
        holder.setText(R.id.tv_name,data.taskName)
        holder.setText(R.id.tv_task_user,data.teacherName)
        // Keeps the first ten characters of endDate, the date part of a date-time string; a null
        // endDate stays null.
        holder.setText(R.id.tv_time,data.endDate?.substring(0,10))
    }

}
