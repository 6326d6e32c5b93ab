/*
 * Shows one communication record per row with its typeName, sickerName, admNo and illnessName.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Communication

class WorkCommunicationAdapter(data: ArrayList<Communication>) : HFRecyclerAdapter<Communication>(data, R.layout.item_work_communication) {
    override fun onBind(holder: ViewHolder, position: Int, data: Communication) {
        holder.setText(R.id.tv_type_name, data.typeName)
        holder.setText(R.id.tv_name_value, data.sickerName)
        holder.setText(R.id.tv_admno, data.admNo)
        holder.setText(R.id.tv_illness_name, data.illnessName)
        // v_2 is shown only for records with a non-empty typeId; an empty string hides it.
        holder.bind(R.id.v_2).visibility = if (data.typeId.isNotEmpty()) View.VISIBLE else View.GONE

    }

}
