/*
 * Draws rows as a vertical timeline of sections, with the teacher, start and end times trimmed to
 * sixteen characters, and a colored status label.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Row

import org.jetbrains.anko.textColorResource

class TurnAdapter(data: ArrayList<Row>, private val isSelf: Boolean = true) : HFRecyclerAdapter<Row>(data, R.layout.item_turn) {
    override fun onBind(holder: ViewHolder, position: Int, data: Row) {
        // The first row hides its top connector and the last row hides its bottom one; with three
        // rows, only row 1 shows both, and a single row shows neither.
        holder.bind(R.id.top_view).visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.bind(R.id.bottom_view).visibility = if (position != mData.lastIndex) View.VISIBLE else View.GONE
        holder.setText(R.id.tv_name, data.sectionName)
        holder.setText(R.id.tv_task_user, data.teacherName)
        holder.setText(R.id.tv_start_time, data.startDate?.substring(0, 16))
        holder.setText(R.id.tv_date1, data.endDate?.substring(0, 16))
        holder.setText(R.id.tv_status, data.statusStr)
        (holder.bind(R.id.tv_status) as TextView).textColorResource = data.statusColor

    }
}
