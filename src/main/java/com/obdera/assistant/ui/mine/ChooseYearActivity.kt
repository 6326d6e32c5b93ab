/*
 * Shows the current year and the two before it as tappable labels and opens a follow-up screen for
 * the tapped year. The "type" extra picks the screen: the exam type opens a score screen, and the
 * enroll type opens an enrollment chart.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity

import com.obdera.assistant.R

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_choose_year.*

import org.jetbrains.anko.startActivity

class ChooseYearActivity : TransparentStatusBarActivity(), View.OnClickListener {
    override fun setContentView(): Int = R.layout.activity_choose_year

    companion object {
        const val TYPE_EXAM = 0
        const val TYPE_ENROLL = 1
    }

    /**
     * A missing extra falls back to TYPE_EXAM.
     */
    private val type by lazy { intent.getIntExtra("type", TYPE_EXAM) }

    override fun initClick() {
        tv_1.setOnClickListener(this)
        tv_2.setOnClickListener(this)
        tv_3.setOnClickListener(this)
    }


    override fun initView() {
        setTitle("选择年份")
        // If the current year is Y, the labels read Y-2, Y-1 and Y from left to right.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        tv_1.text = (year - 2).toString()
        tv_2.text = (year - 1).toString()
        tv_3.text = year.toString()
    }

    override fun onClick(v: View) {
        (v as TextView).run {
            when (type) {
                TYPE_EXAM -> {
                    startActivity<YearScoreActivity>("year" to text.toString())
                }
                TYPE_ENROLL -> {
                    // The chart screen takes the year as an Int; this parse succeeds because
                    // initView filled the label with a number.
                    startActivity<LineChartActivity>("year" to text.toString().toInt(), "title" to "年度招生人数")
                }
            }
        }

    }

}
