/*
 * Lists Evaluate entries in item_ask_paper rows, showing each volume name and its expiry date.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Evaluate

class AskPaperAdapter(data: ArrayList<Evaluate>) : HFRecyclerAdapter<Evaluate>(data, R.layout.item_ask_paper) {
    override fun onBind(holder: ViewHolder, position: Int, data: Evaluate) {
        holder.setText(R.id.tv_name, data.volumeName)
        // Keeps only the first ten characters of expireDate; a null date stays null through the
        // safe calls.
        holder.setText(R.id.tv_time, data.expireDate?.substring(0,10))
    }
}
