/*
 * Binds each SectionGroup to a row showing the group name with a group icon on its left, the
 * teacher name, and the member count.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SectionGroup

class SectionGroupAdapter(data: ArrayList<SectionGroup>) :
	HFRecyclerAdapter<SectionGroup>(data, R.layout.item_section_group) {

	override fun onBind(holder: ViewHolder, position: Int, data: SectionGroup) {
		holder.apply {
			setText(R.id.tv_group_name,data.groupName)
			(bind(R.id.tv_group_name) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_group,0,0,0)
			setText(R.id.tv_teacher_name,data.teacherName)
			// The count is the member list's size as text, so an empty list shows 0.
			setText(R.id.tv_group_num,"${data.member.size}")
		}
	}
}
