/*
 * Lists students with their teacher and date range, and gives each row a button whose text and
 * color depend on whether a teacherId is present. Tapping the button passes that row's Student to
 * an optional callback.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student
import java.util.ArrayList
import org.jetbrains.anko.textColorResource

class ArrangeTeacherAdapter(datas: ArrayList<Student>) :
    HFRecyclerAdapter<Student>(datas, R.layout.item_student_teacher) {
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        holder.setText(R.id.tv_student_name, data.studentName)
        // hasTeacher is true when teacherId is null or empty. In that case the button reads 安排带教
        // in blue; otherwise it reads 变更带教 in red.
        val hasTeacher = data.teacherId.isNullOrEmpty()
        holder.setText(R.id.tv_oper, if (hasTeacher) "安排带教" else "变更带教")
        (holder.bind(R.id.tv_oper) as TextView).textColorResource =
            if (hasTeacher) R.color.blue else R.color.colorRed
        holder.setText(R.id.tv_teacher_name, data.teacherName)
        holder.setText(R.id.tv_in_section_time, "${data.startDate}至${data.endDate}")
        // The listener is set again on each bind, so a recycled row reports its current Student.
        // If no callback is set, the tap does nothing.
        holder.bind(R.id.tv_oper).setOnClickListener {
            onBtnClickCallback?.onBtnClickCallback(data)
        }
    }

    private var onBtnClickCallback: OnBtnClickCallback? = null

    fun setOnBtnClickCallback(onBtnClickCallback: OnBtnClickCallback?) {
        this.onBtnClickCallback = onBtnClickCallback
    }

    interface OnBtnClickCallback {
        fun onBtnClickCallback(data: Student)
    }
}
