/*
 * Fills a review row for one of two lists chosen by isOut: the out list shows the entry's own
 * status, color and icon with staff, section and apply time, while the default in list shows a
 * fixed pending state with student, serial number and section. Both branches write the same seven
 * views, so a recycled row never keeps the other mode's text.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.OutInRoom

import org.jetbrains.anko.textColorResource

class OutInRoomCheckAdapter(data: ArrayList<OutInRoom>, private val isOut: Boolean = false) : HFRecyclerAdapter<OutInRoom>(data, R.layout.item_review) {
    override fun onBind(holder: ViewHolder, position: Int, data: OutInRoom) {
        if (isOut) {
            holder.setText(R.id.tv_state, data.statusStr)
            holder.bind<TextView>(R.id.tv_state).textColorResource = data.statusColor
            holder.bind<TextView>(R.id.tv_state).setCompoundDrawablesWithIntrinsicBounds(data.statusIcon, 0, 0, 0)
            holder.setText(R.id.tv_title, "出科学生")
            holder.setText(R.id.tv_start_time, "出科科室")
            holder.setText(R.id.tv_end_time, "申请时间")
            holder.setText(R.id.tv_name, data.staffName)
            holder.setText(R.id.tv_wei, data.sectionName)
            holder.setText(R.id.tv_value, data.applyTime)
        } else {
            holder.setText(R.id.tv_state, "待确认")
            holder.bind<TextView>(R.id.tv_state).textColorResource = R.color.colorYellow
            holder.bind<TextView>(R.id.tv_state)
                    .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_list_other, 0, 0, 0)
            holder.setText(R.id.tv_name, data.studentName)
            holder.setText(R.id.tv_title, "入科学生")
            holder.setText(R.id.tv_start_time, "胸牌号")
            holder.setText(R.id.tv_end_time, "轮转科室")
            holder.setText(R.id.tv_wei, data.serialNo)
            // Section name and start date are joined as "A(B)" for section A and start B; string
            // concatenation writes a null on either side as the text null.
            holder.setText(R.id.tv_value, data.sectionName + "(" + data.startDate + ")")

        }

    }
}
