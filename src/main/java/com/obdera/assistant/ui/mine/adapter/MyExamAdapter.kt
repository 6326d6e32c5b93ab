/*
 * Binds exam records as rows of plan name, volume name, time range and score.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Exam

class MyExamAdapter(datas: ArrayList<Exam>) : HFRecyclerAdapter<Exam>(datas, R.layout.item_my_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: Exam) {
        holder.setText(R.id.tv_name,data.examPlanName)
        holder.setText(R.id.tv_type,data.volumeName)
        // With both dates the text is startDate, a dash, then endDate with its first 11 characters
        // dropped; otherwise it is startDate alone, or empty when that is null.
        holder.setText(R.id.tv_time,if (data.startDate!=null&&data.endDate!=null){
            "${data.startDate}-${data.endDate!!.substring(11)}"
        }else{
            data.startDate?:""
        })
        holder.setText(R.id.tv_score, "${data.score}")
    }
}
