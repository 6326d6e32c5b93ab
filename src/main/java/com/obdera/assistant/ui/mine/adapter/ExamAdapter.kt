/*
 * Binds exams in one of two display modes chosen by the state field, and every row shows the
 * exam's time span.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.mine.ExamDetailActivity

import org.jetbrains.anko.startActivity

/**
 * @describe 考试列表
 */
class ExamAdapter(datas: ArrayList<Exam>) : HFRecyclerAdapter<Exam>(datas, R.layout.item_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: Exam) {
        // Puts the full start next to the end date from index 11 onward. For example, two
        // "yyyy-MM-dd HH:mm" values give "start-HH:mm". If either date is null the time is empty.
        val showTime2 = if (data.startDate != null && data.endDate != null) {
            String.format("%s-%s", data.startDate, data.endDate!!.substring(11))
        } else ""
        holder.setText(R.id.tv_exam_time, showTime2)
        // When state is 0 the row shows name and volume, and a tap opens ExamDetailActivity with
        // the exam under the key "data". Any other state shows title and directory name and sets
        // no click listener.
        if (state == 0) {
            holder.setText(R.id.tv_title, data.name)
            holder.setText(R.id.tv_content, data.volumeName)
            holder.itemView.setOnClickListener {
                context.startActivity<ExamDetailActivity>("data" to data)
            }
        } else {
            holder.setText(R.id.tv_title, data.title)
            holder.setText(R.id.tv_content, data.directoryName)

        }
    }

    /**
     * Read on each bind, so a change only affects rows bound after it.
     */
    var state = 0
}
