/*
 * Shows each transfer Review with the status text, colour and icon taken from the entity, then the
 * student's name and the source and target section names.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Review

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

class TurnReviewAdapter(data: ArrayList<Review>) : HFRecyclerAdapter<Review>(data, R.layout.item_review) {
    override fun onBind(holder: ViewHolder, position: Int, data: Review) {
        // bind returns the state TextView, so apply sets the colour and left icon on the same view
        // right after its text is set.
        holder.setText(R.id.tvCheckState, data.statusStr)
                .bind<TextView>(R.id.tvCheckState).apply {
                    this.setTextColorResource(data.statusColor)
                    this.setCompoundDrawablesWithIntrinsicBounds(data.statusIcon, 0, 0, 0)
                }
        holder.setText(R.id.tvName, data.studentName)
                .setText(R.id.tvFrom, data.fromSectionName)
                .setText(R.id.tvTo, data.toSectionName)
    }
}
