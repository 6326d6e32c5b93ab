/*
 * Lists ranking entries as a numbered name with a score, reusing the item_outin_room row layout.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.RankItem

class RankAdapter(datas: ArrayList<RankItem>) : HFRecyclerAdapter<RankItem>(datas, R.layout.item_outin_room) {
    override fun onBind(holder: ViewHolder, position: Int, data: RankItem) {
        // Numbering starts at 1: position 0 shows as "1." followed by staffName.
        holder.setText(R.id.tv_name,String.format("%d.%s",position+1,data.staffName))
        holder.setText(R.id.tv_time,data.score)
        // Clears any drawables the reused layout puts on tv_time.
        holder.bind<TextView>(R.id.tv_time).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
    }
}
