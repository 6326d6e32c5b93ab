/*
 * Binds attendance records for review, taking the state text, color and icon straight from the
 * AttendanceData entity. The remaining fields go to plain text views.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.AttendanceData
import java.util.ArrayList
import org.jetbrains.anko.textColorResource

class AttendanceRecordExamineAdapter(datas: ArrayList<AttendanceData>) : HFRecyclerAdapter<AttendanceData>(datas, R.layout.item_attendance_record_examine) {

    override fun onBind(holder: ViewHolder, position: Int, data: AttendanceData) {
        // stateColor is used as a color resource id and stateIcon as the start drawable resource
        // id. An icon value of 0 leaves no drawable.
        holder.setText(R.id.tv_in_out_time, data.stateStr)
        (holder.bind(R.id.tv_in_out_time) as TextView).textColorResource = data.stateColor
        (holder.bind(R.id.tv_in_out_time) as TextView).setCompoundDrawablesWithIntrinsicBounds(data.stateIcon,
            0,
            0,
            0)
        holder.setText(R.id.tv_name, data.studentName)
        holder.setText(R.id.tv_serial_no, data.serialNo)
        // attendanceDate is shown in tv_department and address in tv_dept.
        holder.setText(R.id.tv_department, data.attendanceDate)
        holder.setText(R.id.tv_dept, data.address)
    }
}
