/*
 * Binds skill-scoring rows. Students get a read-only score, while other users get tap handlers
 * that pass the row position to whichever of seven optional callbacks has been set. Whether
 * options is empty chooses each row's input mode: either add, reduce and score controls, or a
 * choose field. The adapter only reports positions and never changes the item itself.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SkillDetail

class SkillItemAdapter(datas: ArrayList<SkillDetail>) :
	HFRecyclerAdapter<SkillDetail>(datas, R.layout.item_skill_item) {

	/**
	 * Each callback field starts as null and is set only by its own setter, and a tap that arrives
	 * before its setter has run is ignored through the safe call.
	 */
	private var scoreCallback: OnClickScore? = null
	private var reasonCallback: OnClickReason? = null
	private var contentCallback: OnClickContent? = null
	private var operationCallback: OnClickOperation? = null
	private var reduceScoreCallback: OnReduceScore? = null
	private var addScoreCallback: OnAddScore? = null
	private var chooseCallback: OnChoose? = null

	override fun onBind(holder: ViewHolder, position: Int, data: SkillDetail) {
		holder.apply {
			setText(R.id.tv_operation, data.skillStandard)
			setText(R.id.tv_content, data.skillDetail)
			// tv_score shows inputScore, while tv_my_score is filled with score only for students.
			setText(R.id.tv_score, "${data.inputScore}")
			setText(R.id.et_input_reason,data.reason)
			// Clears the field when option is empty.
			if (!data.option.isNullOrEmpty()) {
				setText(R.id.et_input_choose, data.option)
			} else {
				setText(R.id.et_input_choose, "")
			}
			// The student branch sets no listeners and changes no visibility, so students only see
			// the texts bound above.
			if (HuachuangApp.isStudent) {
				setText(R.id.tv_my_score, "${data.score}")
			} else {
				bind(R.id.et_input_reason).setOnClickListener {
					reasonCallback?.onClick(position)
				}
				bind(R.id.tv_content).setOnClickListener {
					contentCallback?.onClick(position)
				}
				bind(R.id.tv_operation).setOnClickListener {
					operationCallback?.onClick(position)
				}
				// Rows without options show the score controls and hide the choose field.
				if (data.options.isNullOrEmpty()) {
					bind(R.id.et_input_choose).visibility = View.GONE
					bind(R.id.tv_add).visibility = View.VISIBLE
					bind(R.id.tv_reduce).visibility = View.VISIBLE
					bind(R.id.tv_score).visibility = View.VISIBLE
					// Each listener captures the position bound here, so callers receive the index
					// that was current when the row was last bound.
					bind(R.id.tv_score).setOnClickListener {
						scoreCallback?.onClick(position)
					}
					bind(R.id.tv_add).setOnClickListener {
						addScoreCallback?.onAddClick(position)
					}
					bind(R.id.tv_reduce).setOnClickListener {
						reduceScoreCallback?.onReduceClick(position)
					}
				} else {
					// Only rows whose options list is non-empty get the choose listener, and the
					// field's text comes from option, which was set above.
					bind(R.id.et_input_choose).setOnClickListener {
						chooseCallback?.onChoose(position)
					}
					// Views are hidden here and shown again in the other branch.
					bind(R.id.tv_add).visibility = View.GONE
					bind(R.id.tv_reduce).visibility = View.GONE
					bind(R.id.tv_score).visibility = View.GONE
					bind(R.id.et_input_choose).visibility = View.VISIBLE
				}
			}
		}
	}

	/**
	 * Each setter replaces any earlier callback of its kind, and that one callback serves every
	 * row of the adapter.
	 */
	fun setOnReduceCallback(reduceScoreCallback: OnReduceScore) {
		this.reduceScoreCallback = reduceScoreCallback
	}

	fun setAddScoreCallback(addScoreCallback: OnAddScore) {
		this.addScoreCallback = addScoreCallback
	}

	fun setOnClickScoreCallback(callback: OnClickScore) {
		this.scoreCallback = callback
	}

	fun setOnClickReasonCallback(callback: OnClickReason) {
		this.reasonCallback = callback
	}

	fun setOnClickContentCallback(callback: OnClickContent) {
		this.contentCallback = callback
	}

	fun setOnClickOperationCallback(callback: OnClickOperation) {
		this.operationCallback = callback
	}

	fun setOnClickChooseCallback(callback: OnChoose) {
		this.chooseCallback = callback
	}

	/**
	 * Each interface's single method receives the adapter position of the tapped row. The four
	 * onClick interfaces differ only by type, so a caller can handle each kind of tap separately.
	 */
	interface OnClickScore {
		fun onClick(position: Int)
	}

	interface OnClickReason {
		fun onClick(position: Int)
	}

	interface OnClickContent {
		fun onClick(position: Int)
	}

	interface OnClickOperation {
		fun onClick(position: Int)
	}

	interface OnReduceScore {
		fun onReduceClick(position: Int)
	}

	interface OnAddScore {
		fun onAddClick(position: Int)
	}

	interface OnChoose {
		fun onChoose(position: Int)
	}

}
