/*
 * Checks which evaluations each role is offered, then runs a student's monthly evaluation of a
 * teacher. For each role the list of the other side's type must not show that side's counterpart.
 * The student cannot move on without choosing a score. After the commit, the teacher leaves 未评价,
 * shows a total under 已评价, and the stored record se1 is marked evaluated with its score.
 */
package com.obdera.assistant.exam

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.EvaluateActivity
import com.obdera.assistant.ui.mine.EvaluateDetailActivity
import com.obdera.assistant.ui.mine.EvaluateListActivity
import com.obdera.assistant.ui.mine.EvaluateTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EvaluateTest : AppTest() {

    @Test
    fun studentEvaluatesTheirTeacher() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EvaluateTypeActivity::class.java).putExtra("title", "评价")
        // each side is offered only the evaluations it gives: not the teacher's 教师评学生, not the student's 月度评价
        for ((user, type, other) in listOf(Triple("student1", "教师评学生", "张三"), Triple("teacher1", "月度评价", "王老师"))) {
            loginAs(user)
            val offered = Robolectric.buildActivity(EvaluateTypeActivity::class.java, intent).setup().get()
            offered.clickText(type)
            val rows = offered.next(EvaluateListActivity::class.java)
            // Refreshing must end before absence is asserted; otherwise an empty list still
            // loading would pass.
            idleUntil { !rows.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
            assertNull(rows.window.decorView.viewWithText(other))
        }
        loginAs("student1")
        val types = Robolectric.buildActivity(EvaluateTypeActivity::class.java, intent).setup().get()
        types.clickText("月度评价")
        val list = types.next(EvaluateListActivity::class.java)
        list.clickText("王老师")
        list.pick(EvaluateDetailActivity::class.java) { detail ->
            detail.findViewById<TextView>(R.id.tv_action).performClick()
            detail.pick(EvaluateActivity::class.java) {
                idleUntil { it.findViewById<LinearLayout>(R.id.ll_option).childCount == 3 }
                // Next with no option chosen only shows the toast and keeps the first question.
                it.findViewById<TextView>(R.id.tv_next).performClick()
                toastShown("请选择一项分数")
                it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
                it.findViewById<TextView>(R.id.tv_next).performClick()
                // The second question takes its second option, unlike the first.
                it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(1).performClick()
                it.findViewById<TextView>(R.id.tv_next).performClick()
                it.pressDialog("commit")
                toastShown("评价成功")
            }
        }
        idleUntil { list.window.decorView.viewWithText("王老师") == null }   // 未评价: only what is still to give
        list.clickText("已评价")
        idleUntil { !list.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        list.clickText("王老师")
        // The detail opened from 已评价 shows the total in tv_total.
        assertEquals("100", list.next(EvaluateDetailActivity::class.java).findViewById<TextView>(R.id.tv_total).text.toString())
        val e = TestServer.server.store().list("studentevaluate").first { it["id"].asString == "se1" }
        assertEquals(true, e["evaluateFlag"].asBoolean)
        // The stored score is checked separately from the total shown in the detail.
        assertEquals("80", e["score"].asString)
    }
}
