/*
 * Shows a tutor's name with a state label whose text and color come from the Teacher entry. The
 * leading drawable is cleared to zero on every bind, so no icon shows beside the state text
 * whatever the shared layout defines.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Teacher

import org.jetbrains.anko.textColorResource

class MyTutorAdapter(datas: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(datas, R.layout.item_outin_room) {
    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {
        holder.setText(R.id.tv_name, data.teacherName)
        holder.setText(R.id.tv_state, data.tutorStateStr)
        holder.bind<TextView>(R.id.tv_state).textColorResource = data.tutorStateColor
        holder.bind<TextView>(R.id.tv_state)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }
}
