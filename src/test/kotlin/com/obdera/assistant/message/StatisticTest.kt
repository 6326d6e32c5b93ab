package com.obdera.assistant.message

import android.content.Intent
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.ChooseLeaderStatisticTypeActivity
import com.obdera.assistant.ui.mine.ChooseStatisticTypeActivity
import com.obdera.assistant.ui.mine.LineChartActivity
import com.obdera.assistant.ui.mine.RankListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticTest : AppTest() {

    @Test
    fun managerSeesTheSuperviseRankingAndTheEnrolmentChart() {
        loginAs("manager1")
        val cockpit = Robolectric.buildActivity(ChooseLeaderStatisticTypeActivity::class.java,
            Intent().putExtra("title", "领导驾驶舱")).setup().get()
        cockpit.findViewById<TextView>(R.id.tv_supervise_rank).performClick()
        val rank = next(cockpit, RankListActivity::class.java)
        val champion = rank.findViewById<TextView>(R.id.tv_champion)
        idleUntil { champion.text.isNotEmpty() }
        assertEquals("内科", champion.text.toString())
        assertEquals("外科", rank.findViewById<TextView>(R.id.tv_second).text.toString())

        cockpit.findViewById<TextView>(R.id.tv_year_enroll_count).performClick()
        val line = next(cockpit, LineChartActivity::class.java)
        val chart = line.findViewById<LineChart>(R.id.chart)
        idleUntil { chart.data != null }
        assertEquals(2, chart.data.dataSets.size)
        assertEquals("内科", chart.data.dataSets[0].label)
    }

    @Test
    fun administratorSeesTheSectionRanking() {
        loginAs("admin1")
        val types = Robolectric.buildActivity(ChooseStatisticTypeActivity::class.java,
            Intent().putExtra("title", "统计分析")).setup().get()
        types.findViewById<TextView>(R.id.tv_section_rank).performClick()
        val rank = next(types, RankListActivity::class.java)
        val value = rank.findViewById<TextView>(R.id.tv_value_1)
        idleUntil { value.text.isNotEmpty() }
        assertEquals("内科", rank.findViewById<TextView>(R.id.tv_champion).text.toString())
        assertEquals("86", value.text.toString())
        rank.findViewById<TextView>(R.id.tv_champion).performClick()
        assertEquals("内科 86", toast())
    }
}
