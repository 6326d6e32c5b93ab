/*
 * Binds each SectionRes to a row with a prefixed title, a section line built from a string
 * resource, and a prefixed year.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SectionRes

class SectionResAdapter(data: ArrayList<SectionRes>) :
	HFRecyclerAdapter<SectionRes>(data, R.layout.item_section_res) {

	override fun onBind(holder: ViewHolder, position: Int, data: SectionRes) {
		holder.apply {
			setText(R.id.tv_section_res_name,String.format("标题：%s",data.name))
			// The section name fills the format argument of section_value, which is read through
			// the holder's context.
			setText(R.id.tv_section_res_time,context.getString(R.string.section_value,data.sectionName))
			setText(R.id.tv_years, String.format("年度：%s",data.years.toString()))
		}
	}
}
