/*
 * Shows a course timetable row with a status label plus course, teacher, major, year and scheduled
 * time taken from each Course.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course

import org.jetbrains.anko.setTextColorResource

/**
 * @describe 课程表
 */
class CourseManageAdapter(datas: ArrayList<Course>) : HFRecyclerAdapter<Course>(datas, R.layout.item_course_manage) {
    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        // The status label takes its text, text color and left icon from stateStr, stateColor and
        // stateIcon on the same Course, so these three fields decide how the status looks.
        holder.setText(R.id.tv_status, data.stateStr)
        (holder.bind(R.id.tv_status) as TextView).setTextColorResource(data.stateColor)
        (holder.bind(R.id.tv_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(data.stateIcon, 0, 0, 0)
        holder.setText(R.id.tv_course, data.courseName)
        holder.setText(R.id.tv_teacher, data.teacherName)
        holder.setText(R.id.tv_major, data.majorName)
        holder.setText(R.id.tv_year, data.year.toString())
        // Produces "scheduleDate fromTime-toTime", with the date followed by a time range. A null
        // part prints as the text null through String.format.
        holder.setText(R.id.tv_time, String.format("%s %s-%s", data.scheduleDate, data.fromTime, data.toTime))
    }

}
