/*
 * Binds network courses into the hot-course item layout, with an optional mode that hides the
 * progress views.
 */
package com.obdera.assistant.ui.study.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.uitls.resUrl

class NetCourseAdapter(datas: ArrayList<NetCourse>, private val isTeacher: Boolean = false) : HFRecyclerAdapter<NetCourse>(datas, R.layout.item_hot_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: NetCourse) {
        holder.setText(R.id.tv_title, data.name)
        // Counts studyList entries and treats a null list as zero; for example, three entries
        // format as 3.
        holder.setText(R.id.tv_read_count, String.format("已学习%d节课", data.studyList?.size ?: 0))
        holder.setText(R.id.tv_teacher, String.format("讲师：%s %s", data.staffName, data.titleName ?: ""))
        (holder.bind(R.id.img_thumb) as SimpleDraweeView).setImageURI(data.thumbImage.resUrl())
        // isTeacher is fixed for each adapter, so views hidden here never need to be made visible
        // again for recycled rows.
        if (isTeacher) {
            holder.bind(R.id.tv_read_count).gone()
            holder.bind(R.id.tv_read_progress).gone()
        }
    }
}
