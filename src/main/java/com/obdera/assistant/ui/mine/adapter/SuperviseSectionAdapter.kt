/*
 * Binds SuperviseSchedule records into item_outin_room rows showing the section name and a state
 * label, using the same record type as SuperviseScheduleAdapter with a different layout and
 * fields.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SuperviseSchedule
import org.jetbrains.anko.setTextColorResource

class SuperviseSectionAdapter(data: ArrayList<SuperviseSchedule>) : HFRecyclerAdapter<SuperviseSchedule>(data,R.layout.item_outin_room) {
    override fun onBind(holder: ViewHolder, position: Int, data: SuperviseSchedule) {
        holder.setText(R.id.tv_name,data.sectionName)
        // Both the state text and its colour resource come from the record.
        holder.setText(R.id.tv_state,data.stateStr)
        (holder.bind<TextView>(R.id.tv_state)).setTextColorResource(data.stateColor)
    }
}
