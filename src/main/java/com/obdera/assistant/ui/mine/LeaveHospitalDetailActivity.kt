package com.obdera.assistant.ui.mine

/**
 * Detail of one leave-hospital (离院) application, with its approval progress; an approver may agree or refuse a
 * pending one. Same record and layout as StopStudyDetailActivity, approved on the leave-hospital process.
 */
class LeaveHospitalDetailActivity : StopStudyDetailActivity() {
	override val approvalPath = "leavehospital/approvalProcess"

	override fun initView() {
		super.initView()
		setTitle("离院申请详情")
	}
}
