/*
 * Lists teacher trainings, showing the subject with a 主题 prefix, the year, and the start and end
 * dates cut down to their date part.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherTrain

/**
 * @describe 选择培训
 */
class ChooseTrainAdapter(datas: ArrayList<TeacherTrain>) : HFRecyclerAdapter<TeacherTrain>(datas, R.layout.item_choose_train) {
    override fun onBind(holder: ViewHolder, position: Int, data: TeacherTrain) {
        holder.setText(R.id.tv_theme, String.format("主题:%s", data.subject))
        holder.setText(R.id.tv_year, data.years)
        // substring(0, 10) keeps only the first ten characters of each timestamp, which drops the
        // time part. A null date stays null, but a non-null string shorter than ten characters
        // throws.
        holder.setText(R.id.tv_start_time, data.startDate?.substring(0, 10))
        holder.setText(R.id.tv_end_time, data.endDate?.substring(0, 10))

    }
}
