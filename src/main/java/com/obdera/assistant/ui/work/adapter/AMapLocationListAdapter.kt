/*
 * Binds PoiItem search results into item_location rows, with the title on one line and the snippet
 * plus distance on the other.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.amap.api.services.core.PoiItem
import com.obdera.assistant.R

class AMapLocationListAdapter(data: ArrayList<PoiItem>) : HFRecyclerAdapter<PoiItem>(data, R.layout.item_location) {

    override fun onBind(holder: ViewHolder, position: Int, data: PoiItem) {
        holder.setText(R.id.tv_name, data.title)
        // The distance is appended unchanged with 米, so snippet Park Rd and distance 120 give Park
        // Rd 120米.
        holder.setText(R.id.tv_name_location, data.snippet + " " + data.distance +"米")
    }
}
