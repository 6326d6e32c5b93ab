/*
 * Binds each illness entry's name, ICD name and ICD code into a list row, and marks at most one
 * row as selected by comparing its position with checkInt.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.IllnessData

class IllnessAdapter(data:ArrayList<IllnessData>) : HFRecyclerAdapter<IllnessData>(data, R.layout.item_illness) {
    override fun onBind(holder: ViewHolder, position: Int, data: IllnessData) {
        holder.setText(R.id.tv_name_value,data.name)
        holder.setText(R.id.tv_icdName_value,data.icdName)
        holder.setText(R.id.tv_icdCode_value,data.icdCode)
        holder.bind<ImageView>(R.id.iv_check).setImageResource(if (position==checkInt) R.mipmap.icon_selected else R.mipmap.icon_raidobutton)
    }

    /**
     * -1 means no row is selected; onBind reads this only while binding, so the list must rebind
     * before a new value shows.
     */
    var checkInt = -1
}
