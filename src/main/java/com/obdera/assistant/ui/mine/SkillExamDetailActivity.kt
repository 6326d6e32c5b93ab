/*
 * Shows the scores of one CheckoutSection passed in the "data" intent extra. initView copies its
 * student name, serial number, section name and four score fields into the layout's text views.
 * The screen is read-only, and initClick registers no listeners.
 */
package com.obdera.assistant.ui.mine

import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckoutSection

import org.jetbrains.anko.find

/**
 * @Describe：技能考核成绩详情
 */
class SkillExamDetailActivity : TransparentStatusBarActivity() {

    private val data: CheckoutSection by lazy { intent.getSerializableExtra("data") as CheckoutSection }

    override fun setContentView(): Int {
        return R.layout.activity_skill_exam_detail
    }

    override fun initView() {
        setTitle("技能考核成绩")
        find<TextView>(R.id.tv_staff_name).text = data.studentName
        find<TextView>(R.id.tv_serial_no).text = data.serialNo
        find<TextView>(R.id.tv_section).text = data.sectionName
        // theoryScore is shown in the view whose id is tv_student_score.
        find<TextView>(R.id.tv_student_score).text = data.theoryScore
        find<TextView>(R.id.tv_skill_score).text = data.examScore
        find<TextView>(R.id.tv_total_score).text = data.totalScore
        find<TextView>(R.id.tv_synthesis_score).text = data.synthesisScore

    }

    override fun initClick() {

    }
}
