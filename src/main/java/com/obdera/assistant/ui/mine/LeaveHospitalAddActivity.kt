/*
 * Collects a leave application on one screen and posts it as JSON through
 * HttpManager.addLeaveHospital. Choosing a reason in ChooseCommonTypeActivity (request 1) stores
 * traceId and typeCode. initNewView then resets the dependent selections and shows only the rows
 * that reason uses, wiring each row to its own picker request code. onActivityResult writes each
 * picker's name into the row's text and its id into the matching field. The submit handler reads
 * those fields plus the visible text inputs and finishes with RESULT_OK once the server accepts
 * the application.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.SingleWheelDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import com.obdera.assistant.ui.work.CommonUrlSelectActivity
import kotlinx.android.synthetic.main.activity_leave_hospital_add.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class LeaveHospitalAddActivity : TransparentStatusBarActivity()
{

	/**
	 * Registers the fixed controls: reason picker, medical-flag wheel, date dialog and submit. The
	 * rows that depend on the chosen reason get their listeners later, in initNewView.
	 */
	override fun initClick()
	{

		tv_type.setOnClickListener()
		{
			startActivityForResult<ChooseCommonTypeActivity>(1, "type" to "LeaveTraceType")
		}

		tv_medical_flag_value.setOnClickListener()
		{
			val dialog = SingleWheelDialog()
			dialog.setCallback(object : SingleWheelDialog.Callback
			{
				override fun onOk(s: String)
				{
					// Only the exact wheel text "是" maps to 1. Any other choice maps to 0, and the
					// chosen text is shown as is.
					if ("是" == s)
					{
						medicalFlag = 1
					}
					else
					{
						medicalFlag = 0
					}
					this@LeaveHospitalAddActivity.tv_medical_flag_value.text = s
				}
			})
			dialog.show(supportFragmentManager, "ok")
		}
		tv_leave_time.setOnClickListener()
		{
			var dialog = ChooseDateRangeDialog()
			dialog.setCallback(object : ChooseDateRangeDialog.Callback
			{
				override fun onOk(s: String)
				{
					tv_leave_time.text = s
				}
			})
			// hasDuration is false, and the dialog's result string is shown as is; the submit
			// handler later sends that text unchanged as leaveDate.
			dialog.arguments = bundleOf("hasDuration" to false)
			dialog.show(supportFragmentManager, "start")

		}

		tv_action.setOnClickListener {

			// Only the reason and the date are checked here. Province, level and unit fields may
			// still be empty strings and are sent that way.
			if (traceId.isEmpty())
			{
				myToast("请选择离职原因")
				return@setOnClickListener
			}
			if (tv_leave_time.text.isEmpty())
			{
				myToast("请选择离职日期")
				return@setOnClickListener
			}
			leaveDate = tv_leave_time.text.toString()
			// The shown inputs go into the fields their titles name: 统一社会信用代码 is the code, the
			// other titles (就业单位, 院校, 基地名称) name the unit.
			if (et_input_value1.visibility == View.VISIBLE)
			{
				if (tv_input_title1.text.toString() == "统一社会信用代码") unitCode = et_input_value1.text.toString() else unitName = et_input_value1.text.toString()
			}
			// This runs after the first input, so when both inputs are shown (hospital or
			// specialty reasons), the first fills unitCode and this one sets unitName.
			if (et_input_value2.visibility == View.VISIBLE) unitName = et_input_value2.text.toString()
			// Disabling the button blocks a double submit. Only onError enables it again; on
			// success the activity finishes.
			tv_action.isEnabled = false
			val json = JSONObject()
			json.put("provinceId",provinceId)
			json.put("traceId",traceId)
			json.put("levelId",levelId)
			json.put("propertyId",propertyId)
			json.put("unitCategoryId",unitCategoryId)
			json.put("levelTypeId",levelTypeId)
			json.put("unitCode",unitCode)
			json.put("unitName",unitName)
			json.put("remark",remark)
			json.put("leaveDate",leaveDate)
			json.put("reason",reason)
			json.put("medicalFlag",medicalFlag)
			HttpManager.addLeaveHospital(json)
					.defaultScheduler()
					.subscribe(object : ResultDataSubscriber<String>(this)
					{
						// This overload, which receives a list, only hides the progress dialog and
						// does not finish the screen.
						override fun onSuccess(code: Int, list: ArrayList<String>)
						{
							this@LeaveHospitalAddActivity.dismissDialog()
						}

						// The caller receives RESULT_OK, so a screen that opened this one with a
						// request code can refresh.
						override fun onSuccess(msg: String?, data: String?)
						{

							myToast("提交成功，请等待审核")
							setResult(Activity.RESULT_OK)
							finish()
							this@LeaveHospitalAddActivity.dismissDialog()
						}
						override fun onError(code: Int, msg: String)
						{
							super.onError(code, msg)
							tv_action.isEnabled = true
							this@LeaveHospitalAddActivity.dismissDialog()
							// On this exact session-expired message, the stored userId is removed
							// first. MainActivity is started before LoginActivity, so login ends
							// up on top. The old main instance kept in HuachuangApp is finished.
							if ("未登录或登录失效" == msg)
							{
								SPUtils.instance().remove("userId").apply()
								startActivity<MainActivity>()
								startActivity<LoginActivity>()
								HuachuangApp.mainActivity?.finish()
							}
						}

						// Error messages are shown as toasts by the subscriber in addition to this
						// handler's own steps.
						override fun isShowToast(): Boolean = true
					})
		}
	}


	/**
	 * Sent as 1 or 0; initNewView resets it to 0 and the label to "否" on each reason change.
	 */
	var medicalFlag = 0
	/**
	 * Filled only by request 1. An empty value blocks submit, so a reason must be picked first.
	 */
	var traceId = ""
	/**
	 * The code of the chosen reason, which selects the branch initNewView takes. It is not sent to
	 * the server.
	 */
	private var typeCode = ""
	/**
	 * Holds either a province id (request 3) or a country id (request 2). Both pickers write here.
	 */
	var provinceId = ""
	var levelId = ""
	var propertyId = ""
	var unitCategoryId = ""
	var levelTypeId = ""
	var unitCode = ""
	var unitName = ""
	var leaveDate = ""
	var remark = ""
	var reason = ""

	/**
	 * Hides every dynamic row so only the fixed fields show until a reason is picked. initNewView
	 * calls it again for reasons that have no extra rows.
	 */
	override fun initView()
	{
		setTitle("离职申请")
		gone(tv_title_1)
		gone(tv_title_2)
		gone(tv_title_3)
		gone(tv_title_4)
		gone(tv_title_5)

		gone(tv_title_value1)
		gone(tv_title_value2)
		gone(tv_title_value3)
		gone(tv_title_value4)
		gone(tv_title_value5)

		gone(tv_input_title1)
		gone(tv_input_title2)

		gone(et_input_value1)
		gone(et_input_value2)
	}

	/**
	 * Called after each reason choice. It clears every dependent id and its displayed text, so
	 * values from the previous reason are not submitted. traceId, leaveDate and the typed input
	 * text are not cleared.
	 */
	fun initNewView()
	{
		provinceId = ""
		levelId = ""
		propertyId = ""
		unitCategoryId = ""
		levelTypeId = ""
		unitCode = ""
		remark = ""
		unitName =""
		medicalFlag = 0

		tv_title_value1.text = ""
		tv_title_value2.text = ""
		tv_title_value3.text = ""
		tv_title_value4.text = ""
		tv_title_value5.text = ""
		tv_medical_flag_value.text = "否"
		// An unmatched typeCode changes no visibility, and its rows keep the state left by
		// initView or by the previous reason. The three reasons without extra fields hide every row.
		when (typeCode)
		{
			"LeaveTraceType" ->{

				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "去向省份"
				// setOnClickListener replaces the earlier listener, so running this branch again
				// after a reason change leaves one handler per row.
				tv_title_value1.setOnClickListener()
				{
					startActivityForResult<CommonUrlSelectActivity>(3, "title" to "请选择省份", "url" to "/area/listByPage/province")
				}

				gone(tv_title_2)
				gone(tv_title_3)
				gone(tv_title_4)
				gone(tv_title_5)
				gone(tv_title_value2)
				gone(tv_title_value3)
				gone(tv_title_value4)
				gone(tv_title_value5)

				gone(tv_input_title1)
				gone(tv_input_title2)
				gone(et_input_value1)
				gone(et_input_value2)
			}

			"LeaveTraceType_abroad"	 ->{

				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "国家"
				tv_title_value1.setOnClickListener()
				{
					// Request 2 differs from the province picker's 3 only in the title and list
					// URL. onActivityResult handles both the same way.
					startActivityForResult<CommonUrlSelectActivity>(2, "title" to "请选择国家", "url" to "foreignaffairs/getGoAbroadAreas")
				}

				gone(tv_title_2)
				gone(tv_title_3)
				gone(tv_title_4)
				gone(tv_title_5)
				gone(tv_title_value2)
				gone(tv_title_value3)
				gone(tv_title_value4)
				gone(tv_title_value5)

				gone(tv_input_title1)
				gone(tv_input_title2)
				gone(et_input_value1)
				gone(et_input_value2)
			}

			"LeaveTraceType_force","LeaveTraceType_none","LeaveTraceType_work"->initView()

			"LeaveTraceType_hospital", "LeaveTraceType_specialty" ->{


				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "去向省份"
				tv_title_value1.setOnClickListener()
				{
					startActivityForResult<CommonUrlSelectActivity>(3, "title" to "请选择省份", "url" to "/area/listByPage/province")
				}

				// Both text inputs appear here. Because tv_input_title1 reads as the credit-code
				// title, the submit handler sends the first input as unitCode, not unitName.
				visible(tv_input_title1)
				visible(tv_input_title2)
				visible(et_input_value1)
				visible(et_input_value2)
				tv_input_title1.text = "统一社会信用代码"
				tv_input_title2.text = "就业单位"

				visible(tv_title_2)
				visible(tv_title_value2)

				tv_title_2.text = "医院等级"
				tv_title_value2.setOnClickListener()
				{
					startActivityForResult<ChooseCommonTypeActivity>(4, "type" to "hospitalLevelType")
				}

				visible(tv_title_3)
				visible(tv_title_value3)

				tv_title_3.text = "单位性质"
				tv_title_value3.setOnClickListener()
				{
					startActivityForResult<ChooseCommonTypeActivity>(5, "type" to "unitNature")
				}

				visible(tv_title_4)
				visible(tv_title_value4)

				tv_title_4.text = "单位类别"
				tv_title_value4.setOnClickListener()
				{
					startActivityForResult<ChooseCommonTypeActivity>(6, "type" to "unitType")
				}

				visible(tv_title_5)
				visible(tv_title_value5)

				tv_title_5.text = "登记类型"
				tv_title_value5.setOnClickListener()
				{
					startActivityForResult<ChooseCommonTypeActivity>(7, "type" to "registType")
				}
			}

			"LeaveTraceType_doctoral","LeaveTraceType_MasterDegree","LeaveTraceType_read","LeaveTraceType_ReadKosu"->{

				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "去向省份"
				tv_title_value1.setOnClickListener()
				{
					startActivityForResult<CommonUrlSelectActivity>(3, "title" to "请选择省份", "url" to "/area/listByPage/province")
				}

				// Only the first input is shown, with a title other than the code title, so its
				// text is sent as unitName.
				visible(tv_input_title1)
				visible(et_input_value1)
				tv_input_title1.text = "院校"

				gone(tv_title_2)
				gone(tv_title_3)
				gone(tv_title_4)
				gone(tv_title_5)
				gone(tv_title_value2)
				gone(tv_title_value3)
				gone(tv_title_value4)
				gone(tv_title_value5)
				gone(tv_input_title2)
				gone(et_input_value2)
			}

			"LeaveTraceType_other"-> {

				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "去向省份"
				tv_title_value1.setOnClickListener()
				{
					startActivityForResult<CommonUrlSelectActivity>(3, "title" to "请选择省份", "url" to "/area/listByPage/province")
				}

				gone(tv_title_2)
				gone(tv_title_3)
				gone(tv_title_4)
				gone(tv_title_5)
				gone(tv_title_value2)
				gone(tv_title_value3)
				gone(tv_title_value4)
				gone(tv_title_value5)
				gone(tv_input_title1)
				gone(tv_input_title2)
				gone(et_input_value1)
				gone(et_input_value2)
			}

			"turntoLeave"->
			{
				visible(tv_title_1)
				visible(tv_title_value1)
				tv_title_1.text = "去向省份"
				tv_title_value1.setOnClickListener()
				{
					startActivityForResult<CommonUrlSelectActivity>(3, "title" to "请选择省份", "url" to "/area/listByPage/province")
				}
				gone(tv_title_2)
				gone(tv_title_3)
				gone(tv_title_4)
				gone(tv_title_5)
				gone(tv_title_value2)
				gone(tv_title_value3)
				gone(tv_title_value4)
				gone(tv_title_value5)

				visible(tv_input_title1)
				visible(et_input_value1)
				// This title also differs from the code title, so the typed base name goes to
				// unitName.
				tv_input_title1.text = "基地名称"
				gone(tv_input_title2)
				gone(et_input_value2)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		// A cancelled picker or one without data leaves the current selection and field unchanged.
		if (RESULT_OK == resultCode && data != null)
		{
			when (requestCode)
			{
				1 ->
				{
					//离职原因
					tv_type.text = data.getStringExtra("name")
					traceId = data.getStringExtra("id")
					typeCode = data.getStringExtra("code")
					// Rebuilds the dependent rows for the new typeCode. This must follow the
					// assignment above, or the layout would still match the previous reason.
					initNewView()
				}
				// A country (2) and a province (3) share both the first row and provinceId.
				// Whichever picker returned last wins.
				2, 3 ->
				{
					//去往省份和国家
					tv_title_value1.text = data.getStringExtra("name")
					provinceId = data.getStringExtra("id")
				}
				4->
				{
					//医院等级
					tv_title_value2.text = data.getStringExtra("name")
					levelId = data.getStringExtra("id")
				}
				5->
				{
					//单位性质
					tv_title_value3.text = data.getStringExtra("name")
					propertyId = data.getStringExtra("id")
				}
				6->
				{
					//单位类别
					tv_title_value4.text = data.getStringExtra("name")
					unitCategoryId = data.getStringExtra("id")
				}
				7->
				{
					//登记类型
					tv_title_value5.text = data.getStringExtra("name")
					levelTypeId = data.getStringExtra("id")
				}
			}
		}
	}

	/**
	 * Supplies the layout whose synthetic views initView, initClick and initNewView use.
	 */
	override fun setContentView(): Int = R.layout.activity_leave_hospital_add
}
