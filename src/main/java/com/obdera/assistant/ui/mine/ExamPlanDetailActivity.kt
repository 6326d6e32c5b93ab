/*
 * Shows the details of one Exam taken from the launching intent under "data": its name, time
 * range, volume name and remark fill text views, and a request to HttpManager.examRate for the
 * same exam id then fills the join and pass rates as percentages. Tapping the rank view opens
 * ExamRankActivity with the exam id under "id".
 */
package com.obdera.assistant.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import org.jetbrains.anko.startActivity

/**
 * Description : 考试计划详细
 */
class ExamPlanDetailActivity : TransparentStatusBarActivity() {
    /**
     * Lazy, so the intent is read on first use; the cast throws if the extra is missing or is not
     * an Exam.
     */
    private val data: Exam by lazy {
        intent.getSerializableExtra("data") as Exam
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_rank).setOnClickListener {
            startActivity<ExamRankActivity>("id" to data.id)
        }
        findViewById<TextView>(R.id.tv_think).setOnClickListener {
        }
    }

    override fun initView() {
        setTitle("考试详情")
        findViewById<TextView>(R.id.tv_type).setText(data.name)
        // Shows the first 16 characters of the start and characters 11 to 16 of the end; a
        // non-null date shorter than 16 characters throws, and a null date prints as "null".
        findViewById<TextView>(R.id.tv_time).setText("${data.startDate?.substring(0, 16)}-${data.endDate?.substring(11,16)}")
        findViewById<TextView>(R.id.tv_name).setText(data.volumeName)
        findViewById<TextView>(R.id.tv_notice).setText(data.remark)
        getData()
    }

    private fun getData() {
        HttpManager.examRate(data.id)
                .defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this@ExamPlanDetailActivity) {
                    // This parameter shadows the activity's data field, so data inside refers to
                    // the returned JSON, not the Exam.
                    override fun onSuccess(data: JsonObject?) {
                        data?.let {
                            // An empty joinRate is shown as "0%"; any other value gets "%"
                            // appended as is.
                            findViewById<TextView>(R.id.tv_arrive).setText("${if (data.optString("joinRate").isEmpty()) "0" else data.optString("joinRate")}%")
                            findViewById<TextView>(R.id.tv_pass).setText("${if (data.optString("passRate").isEmpty()) "0" else data.optString("passRate")}%")

                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    override fun setContentView() = R.layout.activity_exam_plan_detail


}
