/*
 * Walks a student through an online exam, from the exam list to the hand-in, then checks the sheet
 * the server stored. Both tests reach DoExamActivity with three questions by the same path: the
 * list row, then ExamDetailActivity, then its start button and the up dialog. One test answers the
 * questions and hands in. The other opens the question sheet and backs out.
 */
package com.obdera.assistant.exam

import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.DoExamActivity
import com.obdera.assistant.ui.mine.ExamDetailActivity
import com.obdera.assistant.ui.mine.MyExamActivity
import com.obdera.assistant.ui.mine.OnlineExamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineExamTest : AppTest() {

    /**
     * Options are the children of ll_option in order, and each must be a CheckedTextView or the
     * cast throws.
     */
    private fun DoExamActivity.option(i: Int) = findViewById<LinearLayout>(R.id.ll_option).getChildAt(i) as CheckedTextView

    @Test
    fun studentTakesTheExamAndSeesTheServersMark() {
        loginAs("student1")
        val list = Robolectric.buildActivity(OnlineExamActivity::class.java).setup().get()
        list.clickText("2024年内科出科考试")
        val detail = list.next(ExamDetailActivity::class.java)
        // Before starting, the test waits for tv_action to become enabled, which marks the exam
        // detail as loaded.
        idleUntil { detail.findViewById<TextView>(R.id.tv_action).isEnabled }
        detail.findViewById<TextView>(R.id.tv_action).performClick()
        detail.pressDialog("up")
        val exam = detail.next(DoExamActivity::class.java)
        idleUntil { exam.questions.size == 3 }

        exam.option(0).performClick()                       // radio: right
        exam.findViewById<TextView>(R.id.tv_next).performClick()
        exam.option(0).performClick()                       // checkbox: only one of the two right ones
        exam.findViewById<TextView>(R.id.tv_next).performClick()
        exam.findViewById<EditText>(R.id.et_answer).setText("除极")
        // On the third of three questions the counter reads 3/3, so the next tv_next click hands
        // the sheet in.
        assertEquals("3/3", exam.findViewById<TextView>(R.id.tv_sort).text.toString())
        exam.findViewById<TextView>(R.id.tv_next).performClick()   // 交卷
        exam.pressDialog("commit")
        toastShown("交卷成功")

        val sheet = TestServer.server.store().list("examanswer").first { it["staffId"].asString == "s1" }
        // The 60.0 mark is read from the stored sheet rather than from the app, and MyExamActivity
        // must then list the same value.
        assertEquals(60.0, sheet["score"].asDouble, 0.0)
        assertTrue(sheet["completed"].asBoolean)
        val mine = Robolectric.buildActivity(MyExamActivity::class.java).setup().get()
        idleUntil { mine.texts().contains("60.0") }
    }

    @Test
    fun anUnfinishedSheetAsksBeforeHandingIn() {
        loginAs("student2")
        val list = Robolectric.buildActivity(OnlineExamActivity::class.java).setup().get()
        list.clickText("2024年内科出科考试")
        val detail = list.next(ExamDetailActivity::class.java)
        idleUntil { detail.findViewById<TextView>(R.id.tv_action).isEnabled }
        detail.findViewById<TextView>(R.id.tv_action).performClick()
        detail.pressDialog("up")
        val exam = detail.next(DoExamActivity::class.java)
        idleUntil { exam.questions.size == 3 }
        exam.findViewById<TextView>(R.id.tv_sort).performClick()     // question sheet → 交卷 with nothing done
        exam.pressDialog("sort", R.id.tv_commit)
        // Waits for the commit dialog's view, because its text can only be read once the fragment
        // has been created.
        idleUntil { exam.supportFragmentManager.findFragmentByTag("commit")?.view != null }
        assertTrue(exam.supportFragmentManager.findFragmentByTag("commit")!!.requireView().texts().contains("未做题：3题"))
        exam.pressDialog("commit")                                   // 继续考试: nothing is handed in
        // first throws if no sheet exists for s2, so the check also requires one. completed
        // staying false shows that nothing was handed in.
        assertTrue(!TestServer.server.store().list("examanswer").first { it["staffId"].asString == "s2" }["completed"].asBoolean)
    }
}
