/*
 * Shows yearly head counts from the server as a line chart, one line per element of the returned
 * list. initView fills a five-year window into years, styles the axes, and then calls getData.
 * getData picks an endpoint from type, and its success callback builds one data set and one legend
 * row for each list element. years is shared with that callback, so it must be filled before the
 * request starts. A login-expired error clears the stored user id and sends the user to the login
 * screen.
 */
package com.obdera.assistant.ui.mine

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.LineChartItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_line_chart.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

/**
 * 人数折线图
 */
class LineChartActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily so the intent is available. Falls back to TYPE_ENROLL when the extra is missing.
     */
    private val type by lazy { intent.getIntExtra("type", TYPE_ENROLL) }
    private val year by lazy {
        // Defaults to 0 when no year extra is given, and is passed to getLineChart as it is.
        intent.getIntExtra("year", 0)
    }
    companion object {
        const val TYPE_ENROLL = 0
        const val TYPE_FINISH = 1
        const val TYPE_ENROLL_LEADER = 2
        const val AXIS_WIDTH = 1f
        val AXIS_COLOR = Color.parseColor("#60A7F5")
    }

    override fun setContentView(): Int {
        return R.layout.activity_line_chart
    }

    override fun initClick() {

    }

    val years = ArrayList<Int>()
    /**
     * Data sets take these five colours in turn, so a sixth line reuses the first colour.
     */
    val colors = intArrayOf(ColorTemplate.VORDIPLOM_COLORS[0], ColorTemplate.VORDIPLOM_COLORS[1], ColorTemplate.VORDIPLOM_COLORS[2], ColorTemplate.VORDIPLOM_COLORS[3], ColorTemplate.VORDIPLOM_COLORS[4])
    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        // 根据类型显示顶部名称
        tv_max.text = when (type) {
            TYPE_ENROLL -> "招生人数"
            TYPE_FINISH -> "结业人数"
            TYPE_ENROLL_LEADER -> "招生人数"
            else -> ""
        }
        val nowYear = Calendar.getInstance().get(Calendar.YEAR)
        // The range is inclusive, so it holds five years, from the current year minus 4 up to the
        // current year. This matches the five forced x labels.
        years.addAll(nowYear - 4..nowYear)
        chart.description.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.axisLeft.axisLineColor = AXIS_COLOR
        chart.axisLeft.axisLineWidth = AXIS_WIDTH
        chart.axisLeft.textColor = AXIS_COLOR
        chart.axisLeft.textSize = 13f
        chart.axisLeft.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        chart.axisLeft.spaceBottom = 5f
        chart.axisLeft
        chart.axisLeft.setDrawGridLines(false)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.axisLineColor = AXIS_COLOR
        chart.xAxis.axisLineWidth = 1f
        chart.xAxis.textColor = AXIS_COLOR
        chart.xAxis.textSize = 13f
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.setScaleEnabled(false)
        chart.legend.formSize = 0f
        chart.legend.textColor = Color.WHITE
        // With force set to true, exactly five labels are spaced evenly from the axis minimum to
        // its maximum. Over five consecutive years, each label lands on a whole year.
        chart.xAxis.setLabelCount(5, true)
        chart.xAxis.setAvoidFirstLastClipping(true)
        // The x values are years stored as floats, so dropping the fraction makes labels read as
        // plain years rather than decimals.
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }
        getData()
    }

    /**
     * TYPE_FINISH uses the completion endpoint. TYPE_ENROLL, TYPE_ENROLL_LEADER and any other type
     * all use the signup endpoint.
     */
    private fun getData() {
        @Suppress("IfThenToElvis")
        HttpManager.getLineChart(year, if (type == TYPE_ENROLL) {
            "studentstatistics/listSignupIdentityByParams"
        } else if (type == TYPE_FINISH) {
            "studentstatistics/listCompletionIdentityByParams"
        } else {
            "studentstatistics/listSignupIdentityByParams"
        }).defaultScheduler().subscribe(object : ResultDataSubscriber<LineChartItem>(this) {
            override fun onSuccess(code: Int, list: ArrayList<LineChartItem>) {
                val sets = ArrayList<ILineDataSet>()
                var max = 0
                // Builds one point per year in years for each element, so every line has exactly
                // five x positions.
                list.forEachIndexed { index, lineChartItem ->
                    val values = ArrayList<Entry>()
                    years.forEach { year ->
                        val item = list.filter { it.year == year && it.name == lineChartItem.name }
                        if (item.isEmpty()) {
                            values.add(Entry(year.toFloat(), 0f, year.toString()))
                        } else {
                            values.add(Entry(year.toFloat(), item[0].total.toFloat(), year.toString()))
                            // max keeps the largest total across all lines and years, and later
                            // sizes the y-axis labels.
                            if (item[0].total > max) {
                                max = item[0].total
                            }
                        }
                    }

                    val set1: LineDataSet = LineDataSet(values, lineChartItem.name)
                    set1.lineWidth = 2.5f
                    set1.circleRadius = 4f
                    // For example, index 6 gives colors[1].
                    val color = colors[index % colors.size]
                    set1.color = color
                    set1.setDrawValues(false)
                    set1.setDrawCircles(false)
                    sets.add(set1)

                    // The chart's own legend shape has size 0, so these inflated rows in ll_icon
                    // act as the visible legend, one per data set, in the same colour.
                    val view = layoutInflater.inflate(R.layout.item_legend, null)
                    view.findViewById<TextView>(R.id.tv_name).text = lineChartItem.name+":"
                    view.findViewById<View>(R.id.view).backgroundColor = color
                    findViewById<LinearLayout>(R.id.ll_icon).addView(view)
                }
                // Only small maxima change the label count. For example, a max of 3 asks for 3
                // unforced y labels, while a max of 8 or more keeps the chart's default.
                if (max < 8) {
                    chart.axisLeft.setLabelCount(max, false)
                }

                // Setting data does not redraw the chart by itself, so invalidate is called next.
                chart.data = LineData(sets)
                chart.invalidate()
                dismissDialog()
            }

            // A single-object response only closes the dialog and leaves the chart empty.
            override fun onSuccess(msg: String?, data: LineChartItem?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
                // Only this exact message text triggers the logout path. It removes userId, starts
                // MainActivity and then LoginActivity so login sits on top, and finishes the
                // stored main activity if there is one.
                if (msg == "未登录或登录失效") {
                    //token失效后需要跳转到登陆页面
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

}
