/*
 * Keeps a single chosen Teacher. A row is checked when its teacherId equals that of checked, and
 * the view with id view is hidden on every row.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Teacher

class ChooseTutorAdapter(datas: ArrayList<Teacher>) : HFRecyclerAdapter<Teacher>(datas, R.layout.item_choose_student) {
    var checked: Teacher? = null

    override fun onBind(holder: ViewHolder, position: Int, data: Teacher) {
        holder.setText(R.id.tv_name, data.teacherName)
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            // Comparing ids instead of objects lets a Teacher from another list match. While
            // checked is null, only a row whose teacherId is null could match.
            isChecked = data.teacherId == checked?.teacherId
        }
        holder.bind(cn.sinata.xldutils.R.id.view).gone()
    }
}
