/*
 * Formats one lesson record into labelled lines and derives an evaluation label and a check-in
 * button from evalId and status.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.LessonRecord

class LessonRecordAdapter(datas: ArrayList<LessonRecord>)
    : HFRecyclerAdapter<LessonRecord>(datas, R.layout.item_lesson_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: LessonRecord) {
        holder.setText(R.id.tv_name, data.courseName)
        holder.setText(R.id.tv_teacher_name, String.format("授课老师：%s", data.teacherName))
        holder.setText(R.id.tv_secretary_name, String.format("课程秘书：%s", data.secretaryName))
        holder.setText(R.id.tv_time, String.format("上课时间：%s %s-%s", data.scheduleDate, data.fromTime, data.toTime))
        holder.setText(R.id.tv_place, String.format("地点：%s", data.place))
        holder.setText(R.id.tv_hours, String.format("课时：%d", data.hours))
        holder.setText(R.id.tv_state, String.format("状态：%s", data.stateStr))
        // Three cases: any evalId gives the evaluated label; no evalId with status 2 gives the
        // pending label; anything else gives an empty label. The button below is visible only in
        // the second case, for example evalId null with status 2.
        holder.setText(R.id.tv_is_eval, if (data.evalId != null) "已评价" else if (data.status == 2) "待评价" else "")
        holder.bind<View>(R.id.tv_check_in).visibility = if (data.evalId != null || data.status != 2) View.GONE else View.VISIBLE
    }
}
