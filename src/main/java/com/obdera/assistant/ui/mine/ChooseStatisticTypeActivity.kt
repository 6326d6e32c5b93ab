/*
 * Lets the user pick a statistics year and opens one of several statistics screens for it.
 * initView sets year to the current calendar year and fills years with that year and the four
 * before it. The wheel dialog offers those strings and writes the choice back to year and tv_year.
 * Each menu entry passes year and its own label as title, except the yearly count entry, which
 * always passes the current calendar year.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.dialog.SingleWheelDialog
import kotlinx.android.synthetic.main.activity_statistic_type.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import java.util.Calendar

class ChooseStatisticTypeActivity : TransparentStatusBarActivity(){

    override fun setContentView(): Int {
        return R.layout.activity_statistic_type
    }
    var year=0
    var years=ArrayList<String>()
    override fun initClick() {
        tv_year.setOnClickListener{
            SingleWheelDialog().apply {
                arguments= bundleOf("data" to years,"title" to "选择年份")
                setCallback(object : SingleWheelDialog.Callback {
                    override fun onOk(s: String) {
                        year=s.toInt()
                        this@ChooseStatisticTypeActivity.tv_year.text=s
                    }
                })
                show(supportFragmentManager,"year")
            }
            
        }
        tv_section_rank.setOnClickListener{
            // RankListActivity serves both this entry and the leave count entry, which are told
            // apart by type 0 or 1.
            startActivity<RankListActivity>("year" to year,"title" to tv_section_rank.text.toString() ,"type" to 0)
        }
        tv_person_count.setOnClickListener{
            startActivity<YearStatisticListActivity>("year" to year,"title" to tv_person_count.text.toString())
        }
        tv_leave_count.setOnClickListener{
            startActivity<RankListActivity>("year" to year,"title" to tv_leave_count.text.toString() ,"type" to 1)
        }
        tv_year_count.setOnClickListener{
            startActivity<LineChartActivity>("year" to Calendar.getInstance().get(Calendar.YEAR),"title" to tv_year_count.text.toString())
        }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        year=Calendar.getInstance().get(Calendar.YEAR)
        // For a current year Y this gives Y, Y-1, Y-2, Y-3, Y-4, newest first.
        years.addAll((0..4).map { (year-it).toString() })
        tv_year.text=year.toString()
    }
}
