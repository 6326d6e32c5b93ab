/*
 * Binds CheckScore rows. The status text, status colour, left icon and date column all depend on
 * the type given at construction, which defaults to 0. Types 0, 1, 2 and 4 each pick their own
 * fields, and any other value falls back to the test-status fields.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckScore
import org.jetbrains.anko.setTextColorResource

class ScoreListAdapter(data: ArrayList<CheckScore>, private val type: Int=0) :
	HFRecyclerAdapter<CheckScore>(data, R.layout.item_score) {

	override fun onBind(holder: ViewHolder, position: Int, data: CheckScore) {
		// s holds the bracketed tag only when type is 1, and it is otherwise empty.
		val s=if (type== 1){
			"[补考]"
		}else{
			""
		}
		// Type 1 shows a fixed label instead of a per-row flag. Its colour comes from the else
		// branch, which is testStatusColor.
		holder.setText(R.id.tv_status, when(type){
			0->data.qualifiedFlagStr
			1->"总成绩"
			2->"${data.outSectionStr}${s}"
			4->data.checkFlagStr
			else->data.testStatusStr
		})
		(holder.bind(R.id.tv_status) as TextView).setTextColorResource(when(type){
			0->data.qualifiedFlagColor
			2->data.outSectionColor
			4->data.checkFlagColor
			else->data.testStatusColor
		})
		(holder.bind(R.id.tv_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(
			when(type){
				0->data.qualifiedFlagImg
				// Passing 0 means no drawable, so type 1 rows show no left icon.
				1->0
				2->data.outSectionImg
				4->data.checkFlagImg
				else->data.testStatusImg
			}
			,0, 0, 0)
		holder.setText(R.id.tv_score,data.totalScore)
		holder.setText(R.id.tv_name,data.studentName)
		holder.setText(R.id.tv_major,data.majorName)
		holder.setText(R.id.tv_years,data.years?.toString())
		// Types 0, 1, 2 and 4 keep characters 0 to 9 of the date text, so a 19-character value
		// shrinks to 10 characters; type 2 does this null-safely, and other types show the full
		// created text.
		holder.setText(R.id.tv_time,when(type){
			0->(data.examDate?.toString() as String).substring(0,10)
			1->(data.created?.toString() as String).substring(0,10)
			2->data.checkDate?.toString()?.substring(0,10)
			4->(data.created?.toString() as String).substring(0,10)
			else->data.created?.toString()
		})

	}
}
