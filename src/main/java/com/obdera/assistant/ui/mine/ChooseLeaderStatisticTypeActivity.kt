/*
 * Shows a menu of leader statistics screens that all filter on one year. initView sets the year to
 * the current calendar year and builds the five-year list that the year button hands to
 * SingleWheelDialog. Picking an entry updates both the field and the label. Each statistic button
 * opens RankListActivity or LineChartActivity with that year, its own label as the title and a
 * fixed type code. The exam score button is the exception: it is hidden and only shows a no-data
 * toast.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.R
import com.obdera.assistant.dialog.SingleWheelDialog
import kotlinx.android.synthetic.main.activity_leader_statistic_type.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import java.util.Calendar

class ChooseLeaderStatisticTypeActivity : TransparentStatusBarActivity() {

    /**
     * Stays 0 only until initView sets the current year; each launched screen gets whatever value
     * is held here at click time.
     */
    private var year = 0
    private var years = ArrayList<String>()

    override fun initClick() {
        tv_year.setOnClickListener {
            SingleWheelDialog().apply {
                arguments = bundleOf("data" to years, "title" to "选择年份")
                setCallback(object : SingleWheelDialog.Callback {
                    override fun onOk(s: String) {
                        // Entries come from the years list of integer strings, so this parse
                        // succeeds.
                        year = s.toInt()
                        this@ChooseLeaderStatisticTypeActivity.tv_year.text = s
                    }

                })
            }.show(supportFragmentManager, "year")
        }
        tv_base_rank.setOnClickListener {
            // The ranking buttons pass type codes 2, 5, 3, 4 and 6, in the order they are set up
            // here; the two line chart buttons pass 1 and 2.
            startActivity<RankListActivity>(
                "year" to year,
                "title" to tv_base_rank.text.toString(),
                "type" to 2
            )
        }

        tv_section_rank.setOnClickListener {
            startActivity<RankListActivity>(
                "year" to year,
                "title" to tv_section_rank.text.toString(),
                "type" to 5
            )
        }

        tv_supervise_rank.setOnClickListener {
            startActivity<RankListActivity>(
                "year" to year,
                "title" to tv_supervise_rank.text.toString(),
                "type" to 3
            )
        }
        tv_exam_pass_rate_rank.setOnClickListener {
            startActivity<RankListActivity>(
                "year" to year,
                "title" to tv_exam_pass_rate_rank.text.toString(),
                "type" to 4
            )
        }
        tv_exam_score_rank.setOnClickListener {
            myToast("暂无数据")
        }
        tv_year_pass_rate.setOnClickListener {
            startActivity<RankListActivity>(
                "year" to year,
                "title" to tv_year_pass_rate.text.toString(),
                "type" to 6
            )
        }
        tv_year_end_count.setOnClickListener {
            startActivity<LineChartActivity>(
                "year" to year,
                "title" to tv_year_end_count.text.toString(),
                "type" to 1
            )
        }
        tv_year_enroll_count.setOnClickListener {
            startActivity<LineChartActivity>(
                "year" to year,
                "title" to tv_year_enroll_count.text.toString(),
                "type" to 2
            )
        }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        // Seeds both the default filter and the base for the year list below; mapTo appends newest
        // first, so the wheel opens on the current year.
        year = Calendar.getInstance().get(Calendar.YEAR)
        // The current year and the four before it
        (0..4).mapTo(years) {

            (year - it).toString()
        }

        tv_year.text = year.toString()

        tv_exam_score_rank.gone()
    }

    override fun setContentView() = R.layout.activity_leader_statistic_type
}
