/*
 * Shows students with check marks for group selection. checked is the very list the caller passed
 * in, not a copy, so the caller's changes to it appear on the next bind.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student

class ChooseGroupStudentAdapter(data: ArrayList<Student>, chooseStudentList: ArrayList<Student>) : HFRecyclerAdapter<Student>(data, R.layout.item_choose_student) {
    val checked = chooseStudentList

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {

        holder.setText(R.id.tv_name, data.studentName)
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            // Matching uses Student's equals through contains.
            isChecked = checked.contains(data)
        }
        // The view with id view is visible only on rows 0, 4, 8 and so on, and hidden on all
        // others.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility = if (position % 4 == 0) View.VISIBLE else View.GONE
    }
}
