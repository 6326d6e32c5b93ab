/*
 * Shows each Review as a transfer row: source and target section names, then the original and new
 * date ranges.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Review

class ApplyAdapter(data: ArrayList<Review>) : HFRecyclerAdapter<Review>(data, R.layout.item_apply) {

    override fun onBind(holder: ViewHolder, position: Int, data: Review) {
        holder.setText(R.id.tv_class, data.fromSectionName)
        holder.setText(R.id.tv_new_class, data.toSectionName)
        // Keeps the first ten characters of each date and swaps dashes for slashes. A null date
        // turns into the text null in the joined string, and a string shorter than ten characters
        // makes substring throw.
        holder.setText(R.id.tv_origin_time, data.fromStartDate?.substring(0,10)?.replace("-","/") + "-" + data.fromEndDate?.substring(0,10)?.replace("-","/"))
        holder.setText(R.id.tv_new_time, data.toStartDate?.substring(0,10)?.replace("-","/") + "-" + data.toEndDate?.substring(0,10)?.replace("-","/"))
    }
}
