/*
 * Binds Course entries into choice rows showing name, enrolment, year and term, nature and
 * credits. A tap on the choose button is reported through OnChooseCourse with the row position,
 * and the caller handles the selection.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course

class ChooseCourseAdapter(data: ArrayList<Course>, private val callback: OnChooseCourse) : HFRecyclerAdapter<Course>(data, R.layout.item_course_choose) {

    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        with(holder) {
            setText(R.id.tv_name, data.courseName)
            // Shows enrolled students over capacity, so 12 students with a maximum of 40 read
            // 12/40.
            val studentNum = String.format("%d/%d", data.studentNum, data.maxNum)
            setText(R.id.tv_number, studentNum)
            setText(R.id.tv_season, String.format("%d年%s", data.years, data.termName))
            setText(R.id.tv_needed, data.natureName)
            setText(R.id.tv_score, String.format("%d学分", data.totalScore))
            // A null id marks a course not yet chosen, whose button reads 选择 and is enabled; any
            // id gives 已选择 and a disabled button.
            setText(R.id.btn_choose, if (data.id == null) "选择" else "已选择")
            bind(R.id.btn_choose).isEnabled = data.id == null
            // The listener captures position when the row is bound, so the index passed back is
            // the one from the row's last bind.
            bind(R.id.btn_choose).setOnClickListener { callback.chooseCourse(position) }
        }


    }


    interface OnChooseCourse {
        fun chooseCourse(index: Int)
    }
}
