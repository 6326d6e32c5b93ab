/*
 * Shows a read-only detail screen for one Course passed in the launching intent under "data".
 * initView copies its fields into the layout's text views, turning year and hours into strings,
 * and there are no click handlers.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course

import kotlinx.android.synthetic.main.activity_lesson_manage.*

class LessonManageDetailActivity : TransparentStatusBarActivity() {

    private val data by lazy { intent.getSerializableExtra("data") as Course }

    override fun initView() {
        setTitle("上课管理详情")
        tv_name.text = data.courseName
        tv_major.text = data.majorName
        tv_year.text = data.year.toString()
        tv_teacher.text = data.teacherName
        tv_secretor_1.text = data.secretaryName
        tv_length.text = data.hours.toString()
        tv_address.text = data.place
        // A null assistantName shows a dash placeholder rather than blank text.
        tv_assistant.text = data.assistantName ?: "——"
        tv_content.text = data.content
    }

    override fun initClick() {

    }

    override fun setContentView(): Int = R.layout.activity_lesson_manage

}
