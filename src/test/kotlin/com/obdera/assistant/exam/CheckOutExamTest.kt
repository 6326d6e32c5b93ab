/*
 * Follows a student's section-exit assessment from its list into the exam detail, through a theory
 * exam and back. The theory button is disabled while the plan's theory date is not today. It
 * starts DoExamActivity once the test moves that date to today in the store, and the exam's score
 * then lands on the section-exit record, which lists under 已考核. The test edits the TestServer
 * store between screens to change what the server answers, so screens that read the old data are
 * rebuilt from their original intents.
 */
package com.obdera.assistant.exam

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.CheckOutSectionAssessmentStudentActivity
import com.obdera.assistant.ui.mine.CheckOutSectionExamDetailActivity
import com.obdera.assistant.ui.mine.DoExamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CheckOutExamTest : AppTest() {

    @Test
    fun studentStartsSectionExitTheoryExamOnlyOnItsDay() {
        loginAs("student1")
        // MoreMenusActivity: CheckOutSectionAssessment (student)
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckOutSectionAssessmentStudentActivity::class.java).putExtra("title", "出科考核")
        val list = Robolectric.buildActivity(CheckOutSectionAssessmentStudentActivity::class.java, intent).setup().get()
        // 已考核 once the student's record of the plan has its theory score
        idleUntil { !list.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        list.clickText("已考核")
        idleUntil { !list.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        // Before the exam, no 内科 row is listed as already assessed.
        assertNull(list.window.decorView.viewWithText("内科"))
        list.clickText("未考核")
        list.clickText("内科")
        val past = list.next(CheckOutSectionExamDetailActivity::class.java)
        assertEquals("内科出科理论考试", past.findViewById<TextView>(R.id.tv_theory_name).text.toString())
        val theory = past.findViewById<TextView>(R.id.tv_code_theory)
        // The mark is set only after the server's times are compared, so the wait comes before the
        // enabled check.
        idleUntil { theory.text == "考试时间不匹配" }
        assertFalse(theory.isEnabled)

        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val range = TestServer.server.store().list("checkoutsectionplanrange").first()
        // The stored range object is edited in place, so the next server answer carries today's
        // date, formatted with the device's default time zone.
        range.getAsJsonObject("theory").addProperty("checkDate", "$today 00:00:00")
        // A fresh detail is built from the same intent because the first one already showed the
        // old date.
        val detail = Robolectric.buildActivity(CheckOutSectionExamDetailActivity::class.java, past.intent).setup().get()
        // the skill part stays on a past day: its mark shows when the times were compared
        idleUntil { detail.findViewById<TextView>(R.id.tv_code_skill).text == "考试时间不匹配" }
        detail.findViewById<TextView>(R.id.tv_code_theory).performClick()
        var started: Intent? = null
        // The start follows a server answer, so the wait lasts until an intent is queued.
        idleUntil { shadowOf(detail).nextStartedActivity?.also { started = it } != null }
        assertEquals(DoExamActivity::class.java.name, started!!.component!!.className)
        // Starting the theory exam stores an answer sheet for exam cp1, and its id is what
        // DoExamActivity receives as "id".
        val answer = TestServer.server.store().list("examanswer").first { it["examId"].asString == "cp1" }
        assertEquals("v1", answer["volumeId"].asString)
        assertEquals(answer["id"].asString, started!!.getStringExtra("id"))
        assertEquals(30, started!!.getIntExtra("time", 0))

        // the theory result reaches the student's section-exit record
        val exam = Robolectric.buildActivity(DoExamActivity::class.java, started).setup().get()
        // All three questions must have loaded before options are clicked.
        idleUntil { exam.questions.size == 3 }
        exam.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()   // radio: right (40)
        exam.findViewById<TextView>(R.id.tv_next).performClick()
        exam.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()   // checkbox: one of the two right ones (0)
        exam.findViewById<TextView>(R.id.tv_next).performClick()
        exam.findViewById<EditText>(R.id.et_answer).setText("除极")                      // fill-in: right (20)
        exam.findViewById<TextView>(R.id.tv_next).performClick()
        // The commit dialog submits the answers; the scores in the comments above add up to 40 + 0
        // + 20 = 60.
        exam.pressDialog("commit")
        toastShown("交卷成功")
        val record = TestServer.server.store().list("checkoutsection").first { it["id"].asString == "cs1" }
        assertEquals(60.0, record["theoryScore"].asDouble, 0.0)
        // A new list built from the first intent fetches again and must now show 内科 as assessed.
        val done = Robolectric.buildActivity(CheckOutSectionAssessmentStudentActivity::class.java, intent).setup().get()
        idleUntil { !done.findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).isRefreshing }
        done.clickText("已考核")
        idleUntil { done.window.decorView.viewWithText("内科") != null }
    }
}
