/*
 * Lists students in a mutual-choice view with their details and a state label. Rows with status
 * "0" also get accept and refuse buttons. The OperationCallback is required in the constructor,
 * and it receives the row position rather than the Student, so the caller resolves the item from
 * its own list.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student
import java.util.ArrayList
import org.jetbrains.anko.textColor

class ChooseEachOtherAdapter(datas: ArrayList<Student>, private val callback: OperationCallback) :
    HFRecyclerAdapter<Student>(datas, R.layout.item_choose_each_other) {
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        holder.setText(R.id.tv_student_name, data.studentName)
        holder.setText(R.id.tv_gender, data.genderName)
        holder.setText(R.id.tv_state, data.stuSerialNo)
        holder.setText(R.id.tv_academic, data.academicName)
        holder.setText(R.id.tv_major, data.majorName)
        holder.setText(R.id.tv_in_out_time, data.stateStr)
        val tvState = (holder.bind(R.id.tv_in_out_time) as TextView)
        // textColor takes a color value directly, not a resource id. stateColor therefore has to
        // be a resolved color, unlike the resource id used in AttendanceRecordExamineAdapter.
        tvState.textColor = data.stateColor
        tvState.setCompoundDrawablesWithIntrinsicBounds(data.stateIcon, 0, 0, 0)
        // Accept / refuse buttons only for pending requests
        if (data.status == "0") {
            visible(holder.bind(R.id.iv_receive))
            visible(holder.bind(R.id.iv_refuse))
            // Each listener captures the position passed to this bind. It is set again every time
            // the row is bound with status "0".
            holder.bind(R.id.iv_receive).setOnClickListener {
                callback.onReceive(position)
            }
            holder.bind(R.id.iv_refuse).setOnClickListener {
                callback.onRefuse(position)
            }
        } else {
            // The buttons are hidden for every other status, including null. Views that are gone
            // receive no taps, so any listener left from an earlier bind cannot fire.
            gone(holder.bind(R.id.iv_receive))
            gone(holder.bind(R.id.iv_refuse))
        }
    }

    interface OperationCallback {
        fun onReceive(position: Int)
        fun onRefuse(position: Int)
    }
}
