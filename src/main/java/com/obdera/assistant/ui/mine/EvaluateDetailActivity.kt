/*
 * Shows one evaluation record passed in by the launching screen and, while it is still open, lets
 * the user start filling it in. The record and its type string are read lazily from the intent
 * extras. initView lays out the fields by type and status, and initClick requests the evaluation
 * paper for that type before opening EvaluateActivity with request code 1. When that screen
 * returns RESULT_OK, this one returns RESULT_OK as well and closes.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.view.View

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible

import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate

import kotlinx.android.synthetic.main.activity_evaluate_detail.*
import org.jetbrains.anko.startActivityForResult

class EvaluateDetailActivity : TransparentStatusBarActivity() {

    val type by lazy {
        intent.getStringExtra("type")
    }

    /**
     * The launching intent must carry an Evaluate under "data", because the cast fails on an
     * absent or different extra.
     */
    val data by lazy {
        intent.getSerializableExtra("data") as Evaluate
    }

    override fun setContentView(): Int = R.layout.activity_evaluate_detail

    override fun initClick() {
        tv_action.setOnClickListener {
            // Disabled while the request runs so repeated taps cannot start several requests; it
            // is re-enabled when the request succeeds or fails.
            tv_action.isEnabled = false
            showDialog()
            // The paper is requested for the current type, and either callback dismisses the
            // progress dialog and re-enables the button.
            HttpManager.evaluatePaper(type).defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                override fun onSuccess(result: JsonObject?) {
                    val json = result as JsonObject?
                    dismissDialog()
                    tv_action.isEnabled = true
                    if (json != null) {
                        // The reply carries a success flag, and on success a "data" object holds
                        // the paper's id, name and totalScore.
                        if (json.optBoolean("success")) {
                            val evaluate = json.optJsonObj("data")
                            // totalScore arrives as a string and is parsed to a Double, so "100"
                            // becomes 100.0.
                            startActivityForResult<EvaluateActivity>(1, "data" to data, "type" to type, "paperId" to evaluate.optString("id"),
                                "paperName" to evaluate.optString("name"), "totalScore" to evaluate.optString("totalScore").toDouble())
                        } else {
                            // On a failed reply, the server's msg is shown instead.
                            myToast(json.optString("msg"))
                        }
                    }

                }

                override fun onError(t: Throwable) {
                    // The base subscriber handles the error first, then the dialog and button are
                    // restored.
                    super.onError(t)
                    dismissDialog()
                    tv_action.isEnabled = true
                }
            })
        }
    }

    override fun initView() {
        setTitle("评价内容")
        tv_type.text = data.typeName
        tv_month.text = data.evalRange
        tv_start_date.text = data.startDate
        tv_end_date.text = data.endDate
        tv_action.visibility = if (data.status == 2) View.GONE else View.VISIBLE
        // Self-evaluation shows the month row and line3 and hides line1; every other type gets the
        // reverse.
        ll_month.visibility = if (type == "EvalType_StudentToSelf") View.VISIBLE else View.GONE
        line1.visibility = if (type == "EvalType_StudentToSelf") View.GONE else View.VISIBLE
        line3.visibility = if (type == "EvalType_StudentToSelf") View.VISIBLE else View.GONE
        // Types not listed here leave the title and name text as the layout sets them.
        when (type) {

            "EvalType_StudentToTeacher" -> {
                tv_name_title.text = "科室名称"
                tv_name.text = data.sectionName
                // Only teacher evaluations show the second name row, filled with the staff name.
                ll_name_2.visible()
                line2.visible()
                tv_name_2.text = data.toStaffName

            }
            "EvalType_StudentToSection" -> {
                tv_name_title.text = "科室名称"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToTrainPlace", "EvalType_Hospital" -> {
                tv_name_title.text = "基地名称"
                tv_name.text = data.toStaffName
            }
            "EvalType_TutorToStudentTask", "EvalType_MSToStudent", "EvalType_SameYearStudentToStudent", "EvalType_LowerStudentToStudent",
            "EvalTypeGLYToStudent", "EvalType_TutorToStudent", "EvalType_TeacherToStudent", "EvalType_HigherStudentToStudent"
            -> {
                tv_name_title.text = "被评价学生"
                tv_name.text = data.toStaffName
            }
            "EvalType_StudentToTutor" -> {
                tv_name_title.text = "责任导师"
                tv_name.text = data.toStaffName
            }
        }

        if (data.status == 2 || data.evaluateFlag) {
            tv_action.gone()
            // The first 16 characters are kept, so a "yyyy-MM-dd HH:mm:ss" value shows as
            // "yyyy-MM-dd HH:mm".
            tv_time.text = data.evalDate?.substring(0, 16)
            // A missing total score shows as "0".
            tv_total.text = data.totalScore ?: "0"
            tv_score.text = data.score
        } else {
            ll_score.gone()

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, and the data parameter shadows the data property inside this
        // method.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
