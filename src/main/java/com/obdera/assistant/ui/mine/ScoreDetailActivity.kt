/*
 * Shows one CheckScore record passed in through the intent: fixed header fields first, then six
 * label/value row pairs whose contents depend on the integer "type" extra. The three extras are
 * read lazily, on first use inside initView. Each branch for types 0 to 4 writes all twelve row
 * views and blanks the rows it does not use. Any other type leaves the rows as the layout defines
 * them.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckScore
import kotlinx.android.synthetic.main.activity_score_detail.*

class ScoreDetailActivity : TransparentStatusBarActivity() {


    // Resolved on first access in initView. A missing or non-CheckScore "data" extra makes this
    // non-null cast throw, so callers must always supply it.
    private val data by lazy { intent.getSerializableExtra("data") as CheckScore }
    // Defaults to 0 when the extra is absent, which selects the single-row branch below.
    private val type by lazy { intent.getIntExtra("type",0) }
    // May be null. Kotlin string concatenation then prints "null" ahead of the suffix in setTitle.
    private val titleName by lazy { intent.getStringExtra("title")  }

    override fun setContentView(): Int = R.layout.activity_score_detail


    override fun initView() {
        setTitle(titleName+"成绩详情")
        tv_staff_name.text = data.studentName
        tv_serialNo.text = data.serialNo
        tv_major_name.text = data.majorName
        tv_total_score.text = data.totalScore
        // The safe call yields null when years is absent, and setting null text shows an empty
        // field.
        tv_year.text = data.years?.toString()
        tv_status.text = data.qualifiedFlagName

        // Only 0 to 4 are handled. For example, type 5 matches no branch, so the rows keep the
        // layout's own text.
        when (type){
            0 ->{
                tv_name1.text = "补考成绩"
                tv_name2.text = ""
                tv_name3.text = ""
                tv_name4.text = ""
                tv_name5.text = ""
                tv_name6.text = ""
                // The comparison with true makes a null markedFlag fall into the second text, the
                // same as false.
                tv_name_value1.text = if (data.markedFlag == true) "是" else "否"
                tv_name_value2.text = ""
                tv_name_value3.text = ""
                tv_name_value4.text = ""
                tv_name_value5.text = ""
                tv_name_value6.text = ""
            }
            1 ->{
                tv_name1.text = "理论成绩"
                tv_name2.text = "技能成绩"
                tv_name3.text = "外语成绩"
                tv_name4.text = "汇报成绩"
                tv_name5.text = "综合测评成绩"
                tv_name6.text = ""
                tv_name_value1.text = data.theoryScore.toString()
                tv_name_value2.text = data.skillScore.toString()
                tv_name_value3.text = data.foreignLanguageScore.toString()
                tv_name_value4.text = data.reportScore.toString()
                tv_name_value5.text = data.appraisalScore.toString()
                tv_name_value6.text = ""

            }
            2 ->{
                tv_name1.text = "理论成绩"
                tv_name2.text = "综合成绩"
                tv_name3.text = "技能成绩"
                tv_name4.text = ""
                tv_name5.text = ""
                tv_name6.text = ""
                tv_name_value1.text = data.theoryScore.toString()
                tv_name_value2.text = data.synthesisScore.toString()
                tv_name_value3.text = data.examScore.toString()
                tv_name_value4.text = ""
                tv_name_value5.text = ""
                tv_name_value6.text = ""
            }
            3 ->{
                tv_name1.text = "理论成绩"
                tv_name2.text = "技能成绩"
                tv_name3.text = ""
                tv_name4.text = ""
                tv_name5.text = ""
                tv_name6.text = ""
                tv_name_value1.text = data.theoryScore.toString()
                tv_name_value2.text = data.skillScore.toString()
                tv_name_value3.text = ""
                tv_name_value4.text = ""
                tv_name_value5.text = ""
                tv_name_value6.text = ""
            }
            4 ->{
                tv_name1.text = "是否补考"
                tv_name2.text = ""
                tv_name3.text = ""
                tv_name4.text = ""
                tv_name5.text = ""
                tv_name6.text = ""
                // Only exactly 0 gives the first text. Any other value gives the second text.
                tv_name_value1.text = if (data.makeUpExamination == 0) "否" else "是"
                tv_name_value2.text = ""
                tv_name_value3.text = ""
                tv_name_value4.text = ""
                tv_name_value5.text = ""
                tv_name_value6.text = ""
            }
        }
    }

    override fun initClick() {
    }



}
