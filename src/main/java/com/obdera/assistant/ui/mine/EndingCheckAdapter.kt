/*
 * Binds each EndingCheck row to item_ending_check, showing type name, check date and total score.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.EndingCheck

class EndingCheckAdapter(datas: ArrayList<EndingCheck>) : HFRecyclerAdapter<EndingCheck>(datas, R.layout.item_ending_check) {

    override fun onBind(holder: ViewHolder, position: Int, data: EndingCheck) {
        holder.setText(R.id.tvType, data.typeName)
        // Keeps only the first ten characters of checkDate; a null date passes null through, and a
        // shorter string makes substring throw.
        holder.setText(R.id.tvTime, data.checkDate?.substring(0, 10))
        holder.setText(R.id.tvResult, data.totalScore)
    }
}
