/*
 * Lists Student entries with check marks and picks which name field to show from type. Its own
 * checked list starts empty, so callers must fill it and rebind for rows to appear checked.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student

class ChooseStudentAdapter(data: ArrayList<Student>, private val type: Int=4) : HFRecyclerAdapter<Student>(data, R.layout.item_choose_student) {
    val checked = arrayListOf<Student>()

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        var s=if(data.serialNo.isNullOrEmpty()) "" else "(${data.serialNo})"
        // Labels by type: 0 and 3 use studentName; 2 uses studentName for the DeptManager role and
        // staffName otherwise; any other value, including the default 4, uses name.
        holder.setText(R.id.tv_name, when (type) {
            0 -> data.studentName
            2 -> if (HuachuangApp.role=="DeptManager") data.studentName else data.staffName
            3 -> data.studentName
            else -> data.name
        }+s)
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            isChecked = checked.contains(data)
        }
        // The view with id view is visible only when the position is a multiple of 4.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility = if (position % 4 == 0) View.VISIBLE else View.GONE
    }
}
