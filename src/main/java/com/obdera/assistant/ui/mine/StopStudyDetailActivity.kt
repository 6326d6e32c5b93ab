/*
 * Shows one StopStudy record passed in the intent extra "data" and, for a non-student viewing a
 * record with status 11, lets them approve or refuse it. initView fills the detail fields first.
 * If the record has a processInstanceId, loadProgress then fetches the approval steps and adds one
 * row per step to ll_progress. The agree and refuse buttons each open a TipDialog, and confirming
 * calls review, which sends the decision to approvalPath and closes the screen. Both requests
 * handle the login-expired error message the same way.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_stop_study_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

open class StopStudyDetailActivity : TransparentStatusBarActivity() {
	/**
	 * Open so a subclass can send the same approval request to another endpoint; review passes
	 * this path to leaveCheck.
	 */
	protected open val approvalPath = "trainpause/approvalProcess"
	/**
	 * Read lazily on first use, after the intent is available; the cast fails if the extra is
	 * absent or is not a StopStudy.
	 */
	protected val data by lazy { intent.getSerializableExtra("data") as StopStudy }
	override fun setContentView(): Int =R.layout.activity_stop_study_detail
	override fun initClick() {
		// Approving needs no reason, so the dialog's confirm calls review with its default status
		// of 1.
		tv_agree.setOnClickListener {
			val dialog=TipDialog()
			dialog.arguments=bundleOf("msg" to "确定同意该审批吗？")
			dialog.setCallback(object :TipDialog.OnClickCallback{
				override fun onCancel() {
				}
				override fun onOk() {
					review()
				}
			})
			dialog.show(supportFragmentManager,"agree")
		}
		tv_refuse.setOnClickListener {
			// A refusal must carry a reason; the check runs before the dialog, so no dialog opens
			// while the field is empty.
			if (et_reason.text.toString().isEmpty()){
				myToast("请填写拒绝原因")
				return@setOnClickListener
			}
			val dialog=TipDialog()
			dialog.arguments=bundleOf("msg" to "确定拒绝该审批吗？")
			dialog.setCallback(object :TipDialog.OnClickCallback{
				override fun onCancel() {
				}
				override fun onOk() {
					// Status 0 is sent for a refusal.
					review(0)
				}
			})
			dialog.show(supportFragmentManager,"refuse")
		}
	}

	override fun initView() {
		setTitle("申请详情")
		tv_time.text=data.created
		tv_name.text=data.studentName
		tv_sex.text=data.genderName
		tv_num.text=data.serialNo?:"——"
		tv_major.text=data.majorName
		tv_year.text=data.startYear
		tv_role.text=data.sourceName
		tv_teacher.text=data.medicalTeamLeaderName
		// Keeps only the first ten characters, for example the date part of a date-time string; a
		// null date leaves the text null.
		tv_start_time.text=data.startDate?.substring(0,10)
		tv_end_time.text=data.endDate?.substring(0,10)
		tv_reason.text=data.reason
		tv_remark.text=data.remark

		tv_state.text=data.statusStr
		tv_state.setTextColorResource(data.statusColor)

		// Both the buttons and the reason field show only when the user is not a student and the
		// status equals 11; in every other case both are hidden.
		ll_bottom.visibility=if(HuachuangApp.isStudent||data.status!=11) View.GONE else View.VISIBLE
		cl_reason.visibility=if(HuachuangApp.isStudent||data.status!=11) View.GONE else View.VISIBLE
		// Without a process instance there is no approval history to request, so no progress rows
		// are added.
		if (data.processInstanceId.isNullOrEmpty()) return
		loadProgress()
	}

	private fun loadProgress(){
		HttpManager.progress(data.processInstanceId,data.id)
				.defaultScheduler()
				.subscribe(object :ResultDataSubscriber<Progress>(this){
					override fun onSuccess(count: Int, list: ArrayList<Progress>) {
						// Rows are appended to ll_progress in list order, one inflated
						// item_review_progress per step.
						list.forEach {
							val view=layoutInflater.inflate(R.layout.item_review_progress,null)
							view.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI("${HuachuangApp.path}${it.avatar}")
							view.findViewById<TextView>(R.id.tv_name_1).text=it.name
							view.findViewById<TextView>(R.id.tv_level).text=it.title
							view.findViewById<TextView>(R.id.tv_reason).text=it.content
							view.findViewById<TextView>(R.id.tv_state_1).text=it.stateStr
							view.findViewById<TextView>(R.id.tv_state_1).setTextColorResource(it.stateColor)
							view.findViewById<ImageView>(R.id.iv_state_1).setImageResource(it.stateImg)
							ll_progress.addView(view)
						}
						dismissDialog()
					}

					// A single-object result carries no steps, so only the loading dialog is
					// closed.
					override fun onSuccess(function: String?, result: Progress?) {
						dismissDialog()
					}

					override fun isShowToast(): Boolean {
						return true
					}

					override fun onError(code: Int, msg: String) {
						super.onError(code, msg)
						dismissDialog()
						// Matches the exact server message text. On a match it removes the stored
						// userId and starts MainActivity and then LoginActivity, so the login
						// screen ends up on top. It then finishes the app's recorded main
						// activity.
						if (msg=="未登录或登录失效"){
							SPUtils.instance().remove("userId").apply()
							startActivity<MainActivity>()
							startActivity<LoginActivity>()
							HuachuangApp.mainActivity?.finish()
						}
					}
				})
	}

	private fun review(status:Int=1){
		// An empty reason is replaced by a fixed approval text, so an approval without a typed
		// reason still sends content.
		HttpManager.leaveCheck(if (et_reason.text.toString().isEmpty()) "同意" else et_reason.text.toString(),
				data.processInstanceId,data.id,status,data.taskId,approvalPath)
				.defaultScheduler()
				.subscribe(object :ResultDataSubscriber<JsonNull>(this){
					override fun onSuccess(count: Int, list: ArrayList<JsonNull>) {
						dismissDialog()
					}

					override fun onSuccess(function: String?, result: JsonNull?) {
						myToast("审批成功！")
						// RESULT_OK tells the calling screen that a decision was recorded, before
						// this screen finishes.
						setResult(Activity.RESULT_OK)
						finish()
						dismissDialog()
					}

					override fun isShowToast(): Boolean {
						return true
					}

					override fun onError(code: Int, msg: String) {
						super.onError(code, msg)
						dismissDialog()
						if (msg=="未登录或登录失效"){
							SPUtils.instance().remove("userId").apply()
							startActivity<MainActivity>()
							startActivity<LoginActivity>()
							HuachuangApp.mainActivity?.finish()
						}
					}
				})
	}
}
