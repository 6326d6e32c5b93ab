/*
 * Binds each teacher's avatar, name and a combined subtitle into item_hot_teacher.
 */
package com.obdera.assistant.ui.study.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.uitls.resUrl

class HotTeacherAdapter(datas: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(datas, R.layout.item_hot_teacher) {
    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {

        (holder.bind(R.id.simple_avatar) as SimpleDraweeView).setImageURI(data.avatar?.resUrl())
        holder.setText(R.id.tv_name,data.teacherName)
        // Joins sectionName and titleName with no separator, and null or empty parts add nothing;
        // for example, null and "Professor" give "Professor".
        val str = (if(data.sectionName.isNullOrEmpty())"" else data.sectionName)+
                (if(data.titleName.isNullOrEmpty())"" else data.titleName);
        holder.setText(R.id.tv_title,str)
    }
}
