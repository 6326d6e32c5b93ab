/*
 * Binds Supervise records into item_supervise rows: a status label styled by the record's own
 * text, colour and icon, plus name, type name and a start/end date span.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Supervise
import org.jetbrains.anko.setTextColorResource

class SuperviseAdapter(datas: ArrayList<Supervise>) : HFRecyclerAdapter<Supervise>(datas,R.layout.item_supervise) {
    override fun onBind(holder: ViewHolder, position: Int, data: Supervise) {
        holder.setText(R.id.tv_state,data.stateStr)
        (holder.bind<TextView>(R.id.tv_state)).setTextColorResource(data.stateColor)
        (holder.bind<TextView>(R.id.tv_state)).setCompoundDrawablesWithIntrinsicBounds(data.stateIcon,0,0,0)
        holder.setText(R.id.tv_name,data.name)
        holder.setText(R.id.tv_section,data.typeName)
        // Keeps only the first ten characters of each date; a null startDate is printed as null, a
        // null endDate throws, and a date shorter than ten characters throws.
        holder.setText(R.id.tv_time,String.format("%s/%s",data.startDate?.substring(0,10),data.endDate!!.substring(0,10)))
    }
}
