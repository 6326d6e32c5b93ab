/*
 * Lists evaluations by name and date range, and the constructor's type code picks which name is
 * shown.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Evaluate

class EvaluateAdapter(data: ArrayList<Evaluate>, private val typeCode: String) : HFRecyclerAdapter<Evaluate>(data, R.layout.item_evaluate) {
    override fun onBind(holder: ViewHolder, position: Int, data: Evaluate) {
        // For EvalType_StudentToSelf the row shows typeName. For any other code it shows
        // toStaffName, and falls back to typeName when that is null.
        holder.setText(R.id.tv_name, when(typeCode){
                "EvalType_StudentToSelf"->data.typeName
                else->data.toStaffName?:data.typeName
        })
        // Joins the start and end dates with an em dash.
        holder.setText(R.id.tv_time,"${data.startDate}—${data.endDate}")
    }
}
