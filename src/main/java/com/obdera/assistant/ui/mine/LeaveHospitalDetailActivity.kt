package com.obdera.assistant.ui.mine

import kotlinx.android.synthetic.main.activity_stop_study_detail.*

/**
 * Detail of one leave-hospital (离院) application, with its approval progress; an approver may agree or refuse a
 * pending one. Same record and layout as StopStudyDetailActivity, approved on the leave-hospital process.
 */
class LeaveHospitalDetailActivity : StopStudyDetailActivity() {
	override val approvalPath = "leavehospital/approvalProcess"

	override fun initView() {
		super.initView()
		setTitle("离院申请详情")
		// what the leaving form sent: the reason picked, the leaving date (the training's end) and the destination
		tv_reason.text = data.traceName
		tv_end_time.text = data.leaveDate
		tv_remark.text = "${data.provinceName.orEmpty()} ${data.unitName.orEmpty()}".trim()
	}
}
