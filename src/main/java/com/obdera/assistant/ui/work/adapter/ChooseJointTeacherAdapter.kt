/*
 * Lists TeacherData entries with check marks for choosing joint teachers. A row is checked when
 * the caller's shared list contains it, and that list is held by reference, not copied.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherData

class ChooseJointTeacherAdapter(data: ArrayList<TeacherData>, chooseStudentList: ArrayList<TeacherData>) : HFRecyclerAdapter<TeacherData>(data, R.layout.item_choose_student) {
    val checked = chooseStudentList

    override fun onBind(holder: ViewHolder, position: Int, data: TeacherData) {
        // The serial number is bracketed after teacherName only when it is present and non-empty,
        // so teacher B with serialNo 12 reads B(12).
        var s=if(data.serialNo.isNullOrEmpty()) "" else "(${data.serialNo})"
        holder.setText(R.id.tv_name,data.teacherName+s )
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            isChecked = checked.contains(data)
        }
        // The view with id view appears on positions divisible by 4 and is gone elsewhere.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility = if (position % 4 == 0) View.VISIBLE else View.GONE
    }
}
