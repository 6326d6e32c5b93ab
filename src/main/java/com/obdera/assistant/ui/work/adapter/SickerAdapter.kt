/*
 * Shows a patient admission row whose check icon follows one of two selection modes chosen by
 * type.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SickerData

class SickerAdapter(data:ArrayList<SickerData>,var type:Int=0) : HFRecyclerAdapter<SickerData>(data, R.layout.item_sicker) {
    override fun onBind(holder: ViewHolder, position: Int, data: SickerData) {
        holder.setText(R.id.tv_admno_value, data.admissions.admNo)
        holder.setText(R.id.tv_name, data.patients.name)
        holder.setText(R.id.tv_sectionName_value, data.admissions.sectionName)
        holder.setText(R.id.tv_illnessName_value, data.admissions.illnessName)
        // Type 1 is single choice, where only the row whose position equals checkInt is marked;
        // any other type reads each entry's own checked flag, so several rows can be marked.
        if (type==1){//用checkInt判断选中的下标

            holder.bind<ImageView>(R.id.iv_check).setImageResource(if (checkInt!=position) R.mipmap.icon_raidobutton else R.mipmap.icon_selected)
        }else{
            holder.bind<ImageView>(R.id.iv_check).setImageResource(if (!data.checked) R.mipmap.icon_raidobutton else R.mipmap.icon_selected)
        }
    }
    /**
     * -1 marks no row in single-choice mode.
     */
    var checkInt = -1
}
