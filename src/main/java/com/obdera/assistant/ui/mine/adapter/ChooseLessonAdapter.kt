/*
 * Lists courses as single-choice rows, marking the row whose id matches the checked course.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.ImageView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course
import java.util.ArrayList
import org.jetbrains.anko.imageResource

class ChooseLessonAdapter(datas: ArrayList<Course>) : HFRecyclerAdapter<Course>(datas, R.layout.item_choose_lesson) {

    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        holder.setText(R.id.tv_course_name, data.courseName)
        holder.setText(R.id.tv_teacher_name, data.teacherName)
        holder.setText(R.id.tv_schedule_date, data.scheduleDate)
        holder.setText(R.id.tv_from_time, data.fromTime)
        holder.setText(R.id.tv_to_time, data.toTime)
        (holder.bind(R.id.iv_radio) as ImageView).imageResource =
            if (data.id == checked?.id) R.mipmap.icon_selected else R.mipmap.icon_raidobutton
    }

    /**
     * The match is made by id, so another Course object with the same id also shows as selected.
     * Assigning this does not redraw rows, so the caller has to notify the adapter.
     */
    var checked: Course? = null
}
