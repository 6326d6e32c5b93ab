/*
 * Shows exam questions as numbered cells, each checked when its item is done.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.ExamItem

class ExamSortAdapter(datas: ArrayList<ExamItem>) : HFRecyclerAdapter<ExamItem>(datas, R.layout.item_exam_srot) {
    override fun onBind(holder: ViewHolder, position: Int, data: ExamItem) {
        // The label is the 1-based position, so the first item shows 1.
        holder.setText(R.id.tv_text,(position+1).toString())
        (holder.bind(R.id.tv_text) as CheckedTextView).isChecked=data.isDone
    }
}
