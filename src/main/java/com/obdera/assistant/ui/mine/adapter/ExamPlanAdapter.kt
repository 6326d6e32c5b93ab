/*
 * Lists planned exams with name, paper name and a shortened time range in the item_exam layout.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Exam

class ExamPlanAdapter(datas: ArrayList<Exam>) : HFRecyclerAdapter<Exam>(datas, R.layout.item_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: Exam) {
        holder.setText(R.id.tv_title, data?.name)
        holder.setText(R.id.tv_content_name,"试卷名称")
        holder.setText(R.id.tv_content, data?.volumeName)
        // The start keeps characters 0 to 15 and the end keeps 11 to 15, which gives "date
        // hour:minute-hour:minute". A null date becomes the text null through string
        // concatenation.
        holder.setText(R.id.tv_exam_time,data?.startDate?.substring(0,16)+"-"+data?.endDate?.substring(11,16))
    }
}
