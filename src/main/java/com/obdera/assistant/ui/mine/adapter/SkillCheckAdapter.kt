/*
 * Reuses the apply row layout for skill assessments. It relabels the layout's two headers, then
 * picks the name and time fields according to HuachuangApp.isStudent.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SkillCheck

class SkillCheckAdapter(datas: ArrayList<SkillCheck>) : HFRecyclerAdapter<SkillCheck>(datas, R.layout.item_apply) {
    override fun onBind(holder: ViewHolder, position: Int, data: SkillCheck) {
        holder.apply {
            setText(R.id.tv_origin, "考核名称")
            setText(R.id.tv_now, "考核时间")
            setText(R.id.tv_origin_time, if (HuachuangApp.isStudent) data.examName else data.name)
            // Students see checkDate and checkTime joined by a space. Other users see the first 16
            // characters of created, so a 19-character value loses its last three characters.
            setText(R.id.tv_new_time, if (HuachuangApp.isStudent) "${data.checkDate} ${data.checkTime}" else data.created.substring(0, 16))
        }
    }
}
