/*
 * Binds each StopStudy record into an item_stop_check row as four plain texts: status label,
 * creation time, student name and reason, with no colour or icon styling.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.StopStudy

class StopStudyCheckAdapter(datas: ArrayList<StopStudy>) : HFRecyclerAdapter<StopStudy>(datas, R.layout.item_stop_check) {
    override fun onBind(holder: ViewHolder, position: Int, data: StopStudy) {
        holder.setText(R.id.tv_state,data.statusStr)
        holder.setText(R.id.tv_time,data.created)
        holder.setText(R.id.tv_name,data.studentName)
        holder.setText(R.id.tv_reason,data.reason)
    }
}
