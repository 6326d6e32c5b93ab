/*
 * Shows one course from the serialized Course in the "data" extra. It offers either a link to the
 * course's records or, when the course has no evaluation yet, an evaluate action. The action loads
 * the student-to-course evaluation paper and, if the response reports success, opens
 * EvaluateActivity for result with request code 1. It passes the paper's id, name and total score
 * along with an Evaluate built from the course.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.mine.EvaluateActivity
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CourseDetailActivity : TransparentStatusBarActivity() {
    val data: Course by lazy { intent.getSerializableExtra("data") as Course }
    override fun setContentView() = R.layout.activity_course_detail

    private val isRecord by lazy { intent.getBooleanExtra("isRecord", false) }
    override fun initView() {
        setTitle("课程详情")
        tv_name.text = data.courseName
        tv_year.text = data.years.toString()
        tv_term.text = data.termName
        ll_detail.visible()
        tv_type.text = data.natureName
        tv_module.text = data.moduleName
        tv_is_again.text = if (data.repeatFlag) "是" else "否"
        // Shows only the first ten characters, so created must be non-null and at least that long.
        tv_time.text = data.created!!.substring(0, 10)
        tv_evaluate.text = if (data.evalId == null) "否" else "是"
        // Record mode wins: the evaluate action appears only outside it and only while evalId is
        // null.
        if (isRecord)
            ll_record_list.visible()
        else if (data.evalId == null)
            tv_action.visible()
    }

    override fun initClick() {
        tv_record.setOnClickListener {
            startActivity<CourseDetailRecordActivity>(
                "id" to data.courseId
            )
        }
        tv_action.setOnClickListener {
            // The paper type is also forwarded to EvaluateActivity so it submits against the same
            // type; the course goes as the Evaluate that EvaluateActivity reads (the course row, its teacher).
            val type = "EvalType_StudentToCourse"
            TestActivity()
            HttpManager.evaluatePaper(type)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<JsonObject>(this@CourseDetailActivity) {
                    override fun onSuccess(data: JsonObject?) {
                        dismissDialog()
                        tv_action.isEnabled = true
                        data?.apply {
                            // The body's own success flag decides; otherwise its msg is shown as a
                            // toast.
                            if (optBoolean("success")) {
                                // Inside this block optString reads the paper object under "data",
                                // not the outer response.
                                optJsonObj("data").apply {
                                    startActivityForResult<EvaluateActivity>(
                                        1,
                                        "data" to this@CourseDetailActivity.data.run { Evaluate(id = id ?: "", toStaffId = teacherId, typeName = "课程评价") },
                                        "type" to type,
                                        "is360Flag" to false,
                                        "paperId" to optString("id"),
                                        "paperName" to optString("name"),
                                        "totalScore" to optString("totalScore").toDouble()
                                    )
                                }

                            } else
                                myToast(optString("msg"))
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
        }
    }
}
