/*
 * Fills each item_stop_study row from a StopStudy record: student name, creation time, reason, and
 * a status label whose text, colour and icon all come from the record.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.StopStudy
import org.jetbrains.anko.setTextColorResource

class StopStudyAdapter(datas: ArrayList<StopStudy>) : HFRecyclerAdapter<StopStudy>(datas, R.layout.item_stop_study) {
    override fun onBind(holder: ViewHolder, position: Int, data: StopStudy) {
        // The record supplies ready resource ids, so the adapter holds no status logic; the icon
        // goes in the left slot and the other three slots are cleared with 0.
        holder.setText(R.id.tv_state, data.statusStr)
        holder.setText(R.id.tv_name, data.studentName)
        (holder.bind<TextView>(R.id.tv_state)).setTextColorResource(data.statusColor)
        (holder.bind<TextView>(R.id.tv_state)).setCompoundDrawablesWithIntrinsicBounds(data.statusImg, 0, 0, 0)
        holder.setText(R.id.tv_end, data.created)
        holder.setText(R.id.tv_reason, data.reason)
    }
}
