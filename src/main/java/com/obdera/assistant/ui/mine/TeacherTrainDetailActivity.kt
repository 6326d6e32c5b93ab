/*
 * Shows the details of one TeacherTrain, passed in as the data extra, and lets the user open
 * JoinTrainActivity for it. A successful join is passed back to this screen's own caller as
 * RESULT_OK before the screen closes.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherTrain
import kotlinx.android.synthetic.main.activity_train_detail.*
import org.jetbrains.anko.startActivityForResult

class TeacherTrainDetailActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_train_detail
    /**
     * Read lazily from the intent on first use, so the data extra must be present and Serializable
     * by the time initView runs.
     */
    private val data: TeacherTrain by lazy {
        intent.getSerializableExtra("data") as TeacherTrain
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            startActivityForResult<JoinTrainActivity>(1, "data" to data)

        }
    }

    override fun initView() {
        setTitle("培训主题")
        tv_theme.text = String.format("主题:%s", data.subject)
        tv_type.text = String.format("类型:%s", data.typeName)
        tv_year.text = String.format("年度:%s", data.years)
        tv_limit.text = String.format("总额度（人数）:%d", data.totalLimit)
        // Only the first ten characters of each date string are shown.
        tv_start_time.text = String.format("报名开始日期:%s", data.startDate?.substring(0, 10))
        tv_end_time.text = String.format("报名结束日期:%s", data.endDate?.substring(0, 10))
        tv_description.text = data.content
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Forwards the join result outward and closes, so a caller that used
            // startActivityForResult also receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
