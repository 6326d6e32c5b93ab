/*
 * Binds SkillDetail rows showing standard, detail and maximum score. Students see their score
 * read-only. Other users see scoreInput and can tap it, which reports the row position through the
 * single OnClickScore callback stored by setOnClickScoreCallback.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SkillDetail

class SkillDetailAdapter(datas: ArrayList<SkillDetail>) :
	HFRecyclerAdapter<SkillDetail>(datas, R.layout.item_skill_detaill) {

	private var callback: OnClickScore? = null

	override fun onBind(holder: ViewHolder, position: Int, data: SkillDetail) {
		holder.apply {
			setText(R.id.tv_operation, data.skillStandard)
			setText(R.id.tv_content, data.skillDetail)
			setText(R.id.tv_score, "${data.maxScore}")
			if (HuachuangApp.isStudent) {
				setText(R.id.tv_my_score, "${data.score}")
			} else {
				// A null scoreInput is shown as empty text rather than the word null.
				setText(R.id.tv_my_score, "${data.scoreInput ?: ""}")
				bind(R.id.tv_my_score).setOnClickListener {
					// The position is captured at bind time, and if no callback has been set yet,
					// the tap does nothing.
					callback?.onClick(position)
				}
			}
		}
	}

	fun setOnClickScoreCallback(callback: OnClickScore) {
		this.callback = callback
	}

	interface OnClickScore {
		fun onClick(position: Int)
	}

}
