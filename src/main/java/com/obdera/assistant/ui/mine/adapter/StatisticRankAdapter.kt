/*
 * Binds ranking rows from StatisticItem records, with the constructor's type code choosing which
 * two fields make up each row's text.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.StatisticItem

/**
 * @description 排行榜Adapter
 */
class StatisticRankAdapter(datas: ArrayList<StatisticItem>,private val type:Int):HFRecyclerAdapter<StatisticItem>(datas,R.layout.item_rank) {
    override fun onBind(holder: ViewHolder, position: Int, data: StatisticItem) {
        // Numbering starts at four, so position 0 shows NO.4 and position 5 shows NO.9.
        holder.setText(R.id.tv_no, String.format("NO.%d",position+4))
        // Codes 0 and 2 give the same text, as do 4 and 6, which add a percent sign after
        // passRate; any code outside 0 to 6 leaves the name blank.
        val txt = when(type){
            0->String.format("%s %s", data.sectionName,data.averageScore)
            1->String.format("%s %s", data.name, data.value)
            2->String.format("%s %s", data.sectionName, data.averageScore)
            3->String.format("%s %s", data.majorName, data.percentScore)
            4->String.format("%s %s%s", data.majorName, data.passRate,"%")
            5->String.format("%s %s", data.sectionName,data.totalScore)
            6->String.format("%s %s%s", data.majorName, data.passRate,"%")
            else->""
        }
        holder.setText(R.id.tv_name,txt)
    }
}
