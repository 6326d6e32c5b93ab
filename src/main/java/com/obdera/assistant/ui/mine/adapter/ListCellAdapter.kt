/*
 * Shows each Gson JsonObject as an item_cell row. Its name and info members are read as strings
 * into the name and date text views.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.google.gson.JsonObject
import com.obdera.assistant.R

class ListCellAdapter(datas: ArrayList<JsonObject>) : HFRecyclerAdapter<JsonObject>(datas, R.layout.item_cell) {
    override fun onBind(holder: ViewHolder, position: Int, data: JsonObject) {
        holder.setText(R.id.tv_name, data["name"].asString)
        holder.setText(R.id.tv_date, data["info"].asString)
    }

}
