/*
 * Binds SuperviseSchedule records into item_supervise_schedule rows showing index name, type name
 * and accept date.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SuperviseSchedule

class SuperviseScheduleAdapter(data: ArrayList<SuperviseSchedule>) : HFRecyclerAdapter<SuperviseSchedule>(data,R.layout.item_supervise_schedule) {
    override fun onBind(holder: ViewHolder, position: Int, data: SuperviseSchedule) {
        holder.setText(R.id.tv_name,data.indexName)
        holder.setText(R.id.tv_section,data.typeName)
        // A null acceptDate shows -- so the time cell is never left empty.
        holder.setText(R.id.tv_time,data.acceptDate ?: "--")
    }
}
