/*
 * Shows ranked statistic items as a name plus a value, formatted according to the type passed at
 * construction.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.StatisticItem

import java.util.ArrayList

class YearStatisticAdapter(datas: ArrayList<StatisticItem>,private val type:Int) : HFRecyclerAdapter<StatisticItem>(datas, R.layout.item_rank) {

    override fun onBind(holder: ViewHolder, position: Int, data: StatisticItem) {
        // Type 0 shows value unchanged and type 3 shows total as text. Any other type appends a
        // percent sign, so a value of 12.5 appears as 12.5%.
        holder.setText(R.id.tvRank, data.name)
                .setText(R.id.tvName,
                        when(type){
                            0->{
                                data.value
                            }
                            3->{
                                data.total.toString()
                            }
                            else->{
                                "${data.value}%"
                            }
                        })
    }
}
