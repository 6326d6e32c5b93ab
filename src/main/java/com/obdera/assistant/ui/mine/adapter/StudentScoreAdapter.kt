/*
 * Binds CheckScore records into score rows: student name with serial number, section name, and a
 * score label whose text and colour both depend on whether totalScore is filled.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckScore
import org.jetbrains.anko.setTextColorResource

class StudentScoreAdapter(data: ArrayList<CheckScore>) : HFRecyclerAdapter<CheckScore>(data, R.layout.item_student_score) {
    override fun onBind(holder: ViewHolder, position: Int, data: CheckScore) {
        holder.setText(R.id.tv_title, "${data.studentName}(${data.serialNo})")
        holder.setText(R.id.tv_time, "科室：${data.sectionName}")
        // A null or empty totalScore shows 未填写 in colorDark; otherwise the score text is shown in
        // colorGreen, using the same test as the colour line below.
        holder.setText(R.id.tv_state, when {
            data.totalScore.isNullOrEmpty() -> "未填写"
            else -> data.totalScore.toString()
        })
        (holder.bind<TextView>(R.id.tv_state)).setTextColorResource(if (data.totalScore.isNullOrEmpty()) R.color.colorDark else R.color.colorGreen)
        // tv_check is hidden on every row of this list.
        holder.bind<TextView>(R.id.tv_check).gone()
    }
}
