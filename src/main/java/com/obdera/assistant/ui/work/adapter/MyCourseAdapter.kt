/*
 * Shows a course's name and its years joined to termName with no separator. The tv_state text is
 * set only when type is 0; for any other type the layout's own text stays, and since type is fixed
 * per adapter every row behaves alike.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course

class MyCourseAdapter(datas: ArrayList<Course>, private val type: Int) : HFRecyclerAdapter<Course>(datas, R.layout.item_outin_room) {
    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        holder.setText(R.id.tv_name, data.courseName)
        holder.setText(R.id.tv_room_name, "${data.years}${data.termName}")
        if (type == 0) {
            holder.setText(R.id.tv_state, "查看详情")
        }
    }

}
