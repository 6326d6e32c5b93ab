/*
 * Shows each NetCourse by name only, reusing the item_student row layout.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.NetCourse

class CourseSearchAdapter(data: ArrayList<NetCourse>) : HFRecyclerAdapter<NetCourse>(data, R.layout.item_student) {
    override fun onBind(holder: ViewHolder, position: Int, data: NetCourse) {
        // This adapter hides the divider view on every row, while EvaluateTypeAdapter shows it on
        // every third row of the same layout.
        holder.bind(R.id.view).gone()
        holder.setText(R.id.tv_name, data.name)

    }
}
