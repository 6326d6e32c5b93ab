/*
 * Fills each training row from a TeacherTrain with the subject under a fixed prefix, the state
 * text and colour, the years, a shortened creation time and the major name.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherTrain

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource
import android.widget.TextView

/**
 * 我的规培Adapter
 */
class TeacherTrainAdapter(datas: ArrayList<TeacherTrain>) : HFRecyclerAdapter<TeacherTrain>(datas,R.layout.item_my_train) {

    override fun onBind(holder: ViewHolder, position: Int, data: TeacherTrain) {
        val tvSubject =  String.format("主题:%s",data.subject)
        holder.setText(R.id.tvSubject, tvSubject)
                .setText(R.id.tvCheckState, data.stateStr)
        holder.bind<TextView>(R.id.tvCheckState).setTextColorResource(data.stateColor)
        // tvScore receives years, not a score. The time keeps only the first 16 characters of
        // created, so created needs at least that many.
        holder.setText(R.id.tvScore,data.years)
                .setText(R.id.tvCheckTime,data.created.substring(0,16))
                .setText(R.id.tvDeptname, data.majorName)
    }
}
