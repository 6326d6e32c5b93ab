package com.obdera.assistant.ui.mine

import android.graphics.Color
import android.util.Log
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.LineChartItem
import kotlinx.android.synthetic.main.activity_bar_chart.*
import java.util.Calendar

class BarChartActivity : TransparentStatusBarActivity() {

    companion object {
        val AXIS_COLOR = Color.parseColor("#60A7F5")
        const val AXIS_WIDTH = 1f

        const val TYPE_ENROLL = 0//招生人数
        const val TYPE_FINISH = 1//结业人数
        const val TYPE_ENROLL_LEADER = 2

    }


    /**
     * Read once, on first access; when the "type" extra is missing it falls back to TYPE_ENROLL.
     */
    private val type by lazy {
        intent.getIntExtra("type", TYPE_ENROLL)
    }

    private val year by lazy {
        // When the "year" extra is missing this is 0, and that value is passed straight to the
        // request.
        intent.getIntExtra("year", 0)
    }


    private val years = arrayListOf<Int>()
    internal val dataList = arrayListOf<LineChartItem>()

    private val colors = intArrayOf(
            ColorTemplate.VORDIPLOM_COLORS[0], ColorTemplate.VORDIPLOM_COLORS[1], ColorTemplate.VORDIPLOM_COLORS[2],
            ColorTemplate.VORDIPLOM_COLORS[3], ColorTemplate.VORDIPLOM_COLORS[4]
    )


    override fun initView() {
        setTitle(intent.getStringExtra("title"))

        // TYPE_ENROLL_LEADER uses the same label as TYPE_ENROLL; any other type leaves the label
        // empty.
        tv_max.text = when (type) {
            TYPE_ENROLL -> "招生人数"
            TYPE_FINISH -> "结业人数"
            TYPE_ENROLL_LEADER -> "招生人数"
            else -> ""
        }

        // This local shadows the "year" extra and is only used to build the five-year range, e.g.
        // 2020..2024 for a current year of 2024.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        years.addAll((year - 4)..year)


        chart.apply {
            description.isEnabled = false
            axisRight.isEnabled = false
            axisLeft.axisLineColor = AXIS_COLOR
            axisLeft.axisLineWidth = AXIS_WIDTH
            axisLeft.textColor = AXIS_COLOR
            axisLeft.textSize = 13f
            axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
            axisLeft.spaceBottom = 5f

            axisLeft.setDrawGridLines(false)
            xAxis.setDrawGridLines(false)
            xAxis.axisLineColor = AXIS_COLOR
            xAxis.axisLineWidth = AXIS_WIDTH
            xAxis.textColor = AXIS_COLOR
            xAxis.textSize = 13f
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            setScaleEnabled(false)
            legend.apply {
                formSize = 0f
                textColor = Color.WHITE
            }

            // Five forced labels, matching the five entries put in years and the five colors.
            xAxis.setLabelCount(5, true)
            xAxis.setAvoidFirstLastClipping(true)
            xAxis.valueFormatter = object : ValueFormatter() {
                // names the bar at this x value, which is its item's index in dataList
                override fun getFormattedValue(value: Float): String {
                    Log.e("name", value.toString())
                    return dataList.getOrNull(value.toInt())?.name ?: ""
                }
            }
        }

        getData()
    }


    private fun getData() {
        // TYPE_ENROLL_LEADER and unknown types request the same signup statistics as TYPE_ENROLL.
        val inter = when (type) {
            TYPE_ENROLL -> "studentstatistics/listSignupIdentityByParams"
            TYPE_FINISH -> "studentstatistics/listCompletionIdentityByParams"
            TYPE_ENROLL_LEADER -> "studentstatistics/listSignupIdentityByParams"
            else -> "studentstatistics/listSignupIdentityByParams"
        }


        // The activity passes itself three times: as the dialog owner, the request helper and the
        // chart host.
        HttpManager.getLineChart(year, inter)
                .defaultScheduler()
                .subscribe(BarChartDataSubscriber(this, true, this, this))
    }

    override fun initClick() {

    }

    override fun setContentView(): Int {
        return R.layout.activity_bar_chart
    }
}
