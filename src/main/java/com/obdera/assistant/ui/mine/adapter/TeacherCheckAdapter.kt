/*
 * Binds each Teacher review record to an item_teacher_check row. The state cell takes its text,
 * colour and left icon from the record's stateStr, stateColor and stateIcon, and the other cells
 * copy plain fields.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Teacher

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

class TeacherCheckAdapter(datas: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(datas, R.layout.item_teacher_check) {
    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {
        holder.setText(R.id.tvCheckState, data.stateStr)
        holder.bind<TextView>(R.id.tvCheckState).setTextColorResource(data.stateColor)
        // The state icon sits on the left. The zeros leave the top, right and bottom sides with no
        // drawable.
        holder.bind<TextView>(R.id.tvCheckState).setCompoundDrawablesWithIntrinsicBounds(data.stateIcon, 0, 0, 0)
        holder.setText(R.id.tvCheckTime, data.created)
                .setText(R.id.tvName, data.teacherName)
                .setText(R.id.tvCheckSection, data.sectionName)
                .setText(R.id.tvCheckType, if (data.typeName == "teacher") "带教老师" else "规培导师")
    }
}
