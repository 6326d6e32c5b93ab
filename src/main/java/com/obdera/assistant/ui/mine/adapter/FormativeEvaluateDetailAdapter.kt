/*
 * Lists formative evaluation details per student, showing whether the student has evaluated, with
 * icon and text, along with student details, both scores and the creation time.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.FormativeEvaluateDetail

class FormativeEvaluateDetailAdapter(data: ArrayList<FormativeEvaluateDetail>) : HFRecyclerAdapter<FormativeEvaluateDetail>(data, R.layout.item_formative_evaluate_detail) {
    override fun onBind(holder: ViewHolder, position: Int, data: FormativeEvaluateDetail) {
        // A null or empty studentEvalId counts as not evaluated and shows 学生未评价 with the refuse
        // icon. Any other value shows 学生已评价 with the other icon.
        val status = data.studentEvalId.isNullOrEmpty()
        holder.setText(R.id.tv_status, if(status)"学生未评价" else "学生已评价")
        (holder.bind(R.id.tv_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(if(status)R.mipmap.icon_list_refuse else R.mipmap.icon_list_other, 0, 0, 0)

        holder.setText(R.id.tv_student_name, data.studentName)
        holder.setText(R.id.tv_office, data.teacherSectionName)
        holder.setText(R.id.tv_serial_no, data.studentNo)
        holder.setText(R.id.tv_major, data.studentMajorName)
        // Both scores are shown through toString, so a score of 85 is shown as its own string
        // form.
        holder.setText(R.id.tv_student_score, data.studentScore.toString())
        holder.setText(R.id.tv_teacher_score, data.teacherScore.toString())
        holder.setText(R.id.tv_created, data.created)
    }

}
