/*
 * Binds CourseChange records into item_lesson_change rows, showing the status with its colour and
 * icon, the apply date, the course name and the new schedule. The rest of the row depends on the
 * app-wide role in HuachuangApp. Teachers get the subject and teacher views hidden, while any
 * other role sees the applicant's name.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CourseChange

import org.jetbrains.anko.setTextColorResource

class LessonChangeAdapter(datas: ArrayList<CourseChange>) : HFRecyclerAdapter<CourseChange>(datas, R.layout.item_lesson_change) {
    override fun onBind(holder: ViewHolder, position: Int, data: CourseChange) {
        holder.setText(R.id.tv_status, data.stateStr)
        holder.bind<TextView>(R.id.tv_status).setTextColorResource(data.statusColor)
        holder.bind<TextView>(R.id.tv_status).setCompoundDrawablesWithIntrinsicBounds(data.statusIcon, 0, 0, 0)
        holder.setText(R.id.tv_time, data.applyDate)
        holder.setText(R.id.tv_name, data.courseName)
        // For example, newTeachDate D with newFromTime 08:00 and newToTime 09:30 gives "D
        // 08:00-09:30". A null part is printed as null.
        val formatDate = String.format("%s %s-%s", data.newTeachDate, data.newFromTime, data.newToTime)
        holder.setText(R.id.tv_date, formatDate)
        // This is an exact string comparison with teacher, so any other role, including a null
        // one, takes the else branch.
        if (HuachuangApp.role == "teacher") {
            holder.bind<View>(R.id.tv_subject).gone()
            holder.bind<View>(R.id.tv_teacher).gone()
        } else {
            holder.setText(R.id.tv_teacher, data.userName)
        }
    }
}
