/*
 * Lists tutor tasks with their name, type name and creation time.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Task

class TutorTaskAdapter(data: ArrayList<Task>) : HFRecyclerAdapter<Task>(data, R.layout.item_tutor_task) {
    override fun onBind(holder: ViewHolder, position: Int, data: Task) {

        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_room, data.typeName)
        // created is non-null here and must hold at least sixteen characters, or substring throws.
        holder.setText(R.id.tv_time, data.created.substring(0, 16))
    }

}
