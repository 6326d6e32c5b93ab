/*
 * Lists each CheckScore as its notify name, with the total score in the state cell, reusing the
 * item_outin_room layout.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckScore

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

/**
 * 总成绩Adapter
 */
class YearScoreAdapter(datas: ArrayList<CheckScore>) : HFRecyclerAdapter<CheckScore>(datas, R.layout.item_outin_room) {

    override fun onBind(holder: ViewHolder, position: Int, data: CheckScore) {
        holder.setText(R.id.tvName, data.notifyName)
                .setText(R.id.tvCheckState, data.totalScore)
                .bind<TextView>(R.id.tvCheckState).apply {
                    // The colour is fixed to dark, and a zero on every side removes any compound
                    // drawable, so the cell shows only the score text.
                    this.setTextColorResource(R.color.colorDark)
                    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                }
    }
}
