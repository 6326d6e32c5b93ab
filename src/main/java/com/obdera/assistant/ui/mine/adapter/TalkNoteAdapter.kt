/*
 * Binds TalkData records into talk note rows: student with serial number, teacher, start year,
 * talk date, and a reported flag.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TalkData
import org.jetbrains.anko.setTextColorResource

class TalkNoteAdapter(datas: ArrayList<TalkData>) : HFRecyclerAdapter<TalkData>(datas, R.layout.item_talk_note) {
    override fun onBind(holder: ViewHolder, position: Int, data: TalkData) {
        holder.setText(R.id.tv_student_name,"${data.studentName}(${data.serialNo})")
        // Only status 2 counts as reported and shows 已上报 in blue; any other value shows 未上报 in
        // red.
        holder.setText(R.id.tv_check,if (data.status == 2) "已上报" else "未上报")
        (holder.bind<TextView>(R.id.tv_check)).setTextColorResource(if (data.status == 2) R.color.blue else R.color.colorRed)
        holder.setText(R.id.tv_teacher_name,data.teacherName)
        holder.setText(R.id.tv_grade,data.startYear)
        // Keeps the first ten characters of talkTime; a null talkTime passes null to setText.
        holder.setText(R.id.tv_talk_time,data.talkTime?.substring(0,10))
    }
}
