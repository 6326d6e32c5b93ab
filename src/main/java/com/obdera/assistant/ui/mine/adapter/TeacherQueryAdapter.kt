/*
 * Shows each TeacherData row as the teacher name followed by its active status in full-width
 * parentheses.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherData

import java.util.ArrayList

class TeacherQueryAdapter(datas: ArrayList<TeacherData>) : HFRecyclerAdapter<TeacherData>(datas, R.layout.item_teahcer) {
    override fun onBind(holder: ViewHolder, position: Int, data: TeacherData) {
        // The library's divider view is visible at positions 0, 3, 6 and so on, where position % 3
        // is zero, and is hidden on every other row.
        holder.setText(R.id.tvName, "${data.teacherName}（${data.activeStatusStr}）")
                .bind<View>(cn.sinata.xldutils.R.id.view).visibility = if (position % 3 == 0) View.VISIBLE else View.GONE
    }
}
