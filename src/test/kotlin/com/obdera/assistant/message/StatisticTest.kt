package com.obdera.assistant.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.BarChartActivity
import com.obdera.assistant.ui.mine.ChooseLeaderStatisticTypeActivity
import com.obdera.assistant.ui.mine.ChooseStatisticTypeActivity
import com.obdera.assistant.ui.mine.LineChartActivity
import com.obdera.assistant.ui.mine.MonthIdentityListActivity
import com.obdera.assistant.ui.mine.RankListActivity
import com.obdera.assistant.ui.mine.YearStatisticListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StatisticTest : AppTest() {

    @Test
    fun managerSeesTheSuperviseRankingAndTheEnrolmentChart() {
        loginAs("manager1")
        val cockpit = Robolectric.buildActivity(ChooseLeaderStatisticTypeActivity::class.java,
            Intent().putExtra("title", "领导驾驶舱")).setup().get()
        cockpit.findViewById<TextView>(R.id.tv_year).performClick()
        cockpit.confirm("year", R.id.tv_sure)
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}", cockpit.findViewById<TextView>(R.id.tv_year).text.toString())
        cockpit.findViewById<TextView>(R.id.tv_supervise_rank).performClick()
        val rank = next(cockpit, RankListActivity::class.java)
        val champion = rank.findViewById<TextView>(R.id.tv_champion)
        idleUntil { champion.text.isNotEmpty() }
        assertEquals("内科", champion.text.toString())
        assertEquals("外科", rank.findViewById<TextView>(R.id.tv_second).text.toString())
        assertEquals("92", rank.findViewById<TextView>(R.id.tv_value_1).text.toString())

        // the base ranking puts its first three on the podium and lists from the fourth place on
        cockpit.findViewById<TextView>(R.id.tv_base_rank).performClick()
        val base = next(cockpit, RankListActivity::class.java)
        val baseChampion = base.findViewById<TextView>(R.id.tv_champion)
        val baseValue = base.findViewById<TextView>(R.id.tv_value_1)
        idleUntil { "妇产科 78" in base.rows(R.id.lv_list) }
        assertEquals("内科", baseChampion.text.toString())
        assertEquals("86", baseValue.text.toString())

        cockpit.findViewById<TextView>(R.id.tv_year_enroll_count).performClick()
        val line = next(cockpit, LineChartActivity::class.java)
        val chart = line.findViewById<LineChart>(R.id.chart)
        idleUntil { chart.data != null }
        assertEquals(2, chart.data.dataSets.size)
        assertEquals("内科", chart.data.dataSets[0].label)
        // each line plots its own section's count: 外科 enrolled 8 in 2024, 内科 10
        assertEquals(8f, chart.data.dataSets[1].entries.first { it.x == 2024f }.y)
    }

    @Test
    fun administratorSeesTheSectionRanking() {
        loginAs("admin1")
        val types = Robolectric.buildActivity(ChooseStatisticTypeActivity::class.java,
            Intent().putExtra("title", "统计分析")).setup().get()
        types.findViewById<TextView>(R.id.tv_section_rank).performClick()
        val rank = next(types, RankListActivity::class.java)
        assertEquals("科室排名", rank.title.toString())
        val value = rank.findViewById<TextView>(R.id.tv_value_1)
        idleUntil { value.text.isNotEmpty() }
        assertEquals("内科", rank.findViewById<TextView>(R.id.tv_champion).text.toString())
        assertEquals("86", value.text.toString())
        rank.findViewById<TextView>(R.id.tv_champion).performClick()
        assertEquals("内科 86", toast())
    }

    @Test
    fun administratorOpensAMonthsTraineesByIdentity() {
        loginAs("admin1")
        val types = Robolectric.buildActivity(ChooseStatisticTypeActivity::class.java,
            Intent().putExtra("title", "统计分析")).setup().get()
        types.findViewById<TextView>(R.id.tv_person_count).performClick()
        val months = next(types, YearStatisticListActivity::class.java)
        idleUntil { "1月" in months.texts() }
        val list = months.findViewById<View>(R.id.lvList)
        assertEquals((list.parent as View).height, list.height)
        // both seed trainees rotate in 内科 from 2024-01 to 2030-06: two in training every month
        assertEquals(List(12) { listOf("2", "${it + 1}月") }.flatten(), months.rows(R.id.lvList))
        months.clickText("1月")
        val detail = next(months, MonthIdentityListActivity::class.java)
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}-01详情", detail.title.toString())
        idleUntil { "社会人" in detail.rows(R.id.lv_list) }
        assertEquals(listOf("1", "单位人", "1", "社会人"), detail.rows(R.id.lv_list))
    }

    @Test
    fun enrolmentBarChartHasABarPerItemNamedByItsPlace() {
        loginAs("manager1")
        val bars = Robolectric.buildActivity(BarChartActivity::class.java,
            Intent().putExtra("title", "招生人数").putExtra("type", BarChartActivity.TYPE_ENROLL).putExtra("year", 2024)).setup().get()
        val chart = bars.findViewById<BarChart>(R.id.chart)
        idleUntil { chart.data != null }
        assertEquals(listOf(10f, 8f), chart.data.dataSets[0].entries.map { it.y })
        // a redraw asks for the same labels again
        repeat(2) { assertEquals(listOf("内科", "外科"), listOf(0f, 1f).map { chart.xAxis.valueFormatter.getFormattedValue(it) }) }
    }
}
