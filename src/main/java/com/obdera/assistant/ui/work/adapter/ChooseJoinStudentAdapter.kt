/*
 * Lists students to join, each checked when it is in checked. checked is the caller's own list, so
 * updates to it show once rows are rebound.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student

class ChooseJoinStudentAdapter(data: ArrayList<Student>, chooseStudentList: ArrayList<Student>) : HFRecyclerAdapter<Student>(data, R.layout.item_choose_student) {
    val checked = chooseStudentList

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        // A non-empty serialNo is appended in brackets, so name A with serialNo 07 reads A(07); a
        // null or empty number adds nothing.
        var s=if(data.serialNo.isNullOrEmpty()) "" else "(${data.serialNo})"
        holder.setText(R.id.tv_name,data.studentName+s )
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            isChecked = checked.contains(data)
        }
        // Only every fourth row, starting at row 0, shows the view with id view.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility = if (position % 4 == 0) View.VISIBLE else View.GONE
    }
}
