/*
 * Shows one EndingCheck's exam, skill, listening and total scores plus a result label, taking the
 * record from the "data" extra set by EndingCheckActivity.
 */
package com.obdera.assistant.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.EndingCheck

class EndingCheckDetailActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_ending_check_detail

    /**
     * Read lazily on first use in initView; a missing extra, or one of another type, makes the
     * cast throw.
     */
    private val data by lazy { intent.getSerializableExtra("data") as EndingCheck }
    override fun initView() {
        setTitle("结业考核")
        findViewById<TextView>(R.id.tv_score_exam).apply {
            text = data.examScore
        }
        findViewById<TextView>(R.id.tv_score_skill).apply {
            text = data.skillScore
        }
        findViewById<TextView>(R.id.tv_score_listen).apply {
            text = data.listenScore
        }
        findViewById<TextView>(R.id.tv_score_total).apply {
            text = data.totalScore
        }
        findViewById<TextView>(R.id.tv_result).apply {
            // checkFlag 0 reads 合格, 1 reads 不合格, and any other value falls through to 缺考.
            text = if (data.checkFlag == 0) {
                "合格"
            } else if (data.checkFlag == 1) {
                "不合格"
            } else {
                "缺考"
            }
            isEnabled = data.checkFlag == 0
        }
    }

    override fun initClick() {

    }
}
