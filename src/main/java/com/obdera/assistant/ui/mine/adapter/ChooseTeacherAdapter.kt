/*
 * Shows teachers as selectable rows with name, serial number, major and section, marking a row
 * selected when its id equals the id of the checked teacher.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Teacher

/**
 * @describe 选择导师
 */
class ChooseTeacherAdapter(datas: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(datas, R.layout.item_choose_new_teacher) {
    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_number, data.serialNo)
        holder.setText(R.id.tv_major, data.majorName)
        holder.setText(R.id.tv_office, data.sectionName)
        (holder.bind(R.id.image) as ImageView).setImageResource(if (data.id == checked?.id) R.mipmap.icon_selected else R.mipmap.icon_raidobutton)
    }

    /**
     * The selected teacher. Matching is by id, so a different Teacher object with the same id also
     * shows the selected icon.
     */
    var checked: Teacher? = null
}
