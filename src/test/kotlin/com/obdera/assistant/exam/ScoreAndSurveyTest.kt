/*
 * Checks that a student's course exam scores load, and that a student can answer a satisfaction
 * survey while staff are not offered it. The survey test submits through DoAskPaperActivity and
 * then reads the survey answer and result rows from the store.
 */
package com.obdera.assistant.exam

import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.MyScoreActivity
import com.obdera.assistant.ui.work.AskPaperActivity
import com.obdera.assistant.ui.work.DoAskPaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoreAndSurveyTest : AppTest() {

    @Test
    fun studentSeesTheirCourseExamScores() {
        loginAs("student1")
        val scores = Robolectric.buildActivity(MyScoreActivity::class.java).setup().get()
        // The test passes once the course name 心电图判读 shows up on the scores page.
        idleUntil { scores.texts().contains("心电图判读") }
    }

    @Test
    fun studentFillsInASurvey() {
        // the students' surveys are theirs: staff are offered none of them
        loginAs("teacher1")
        val staff = Robolectric.buildActivity(AskPaperActivity::class.java).setup().get()
        // Waiting for the refresh to end gives the absence check below its meaning, since before
        // loading no row would show anyway.
        idleUntil { !staff.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        assertNull(staff.window.decorView.viewWithText("带教满意度调查"))
        loginAs("student1")
        val papers = Robolectric.buildActivity(AskPaperActivity::class.java).setup().get()
        papers.clickText("带教满意度调查")
        papers.pick(DoAskPaperActivity::class.java) {
            idleUntil { it.questions.size == 1 }
            it.findViewById<TextView>(R.id.tv_next).performClick()
            // Going on without a chosen score is refused with a toast.
            toastShown("请选择一项分数")
            it.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
            it.findViewById<TextView>(R.id.tv_next).performClick()
            it.pressDialog("commit")
            toastShown("提交成功")
        }
        val store = TestServer.server.store()
        assertEquals(1, store.list("surveyanswer").first { it["id"].asString == "sa1" }["status"].asInt)
        // Only sa1, the survey answered here, changes its status to 1, while sa2 stays at 0.
        assertEquals(0, store.list("surveyanswer").first { it["id"].asString == "sa2" }["status"].asInt)
        // The first stored result holds eq4o1, the option tapped as child 0.
        assertEquals("eq4o1", store.list("surveyresult").first()["questionResult"].asString)
    }
}
