package com.obdera.assistant.exam

import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.teaching.clickRow
import com.obdera.assistant.teaching.dialog
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.FormativeEvaluateDetailListActivity
import com.obdera.assistant.ui.mine.FormativeEvaluateListActivity
import com.obdera.assistant.ui.mine.OnePageExamSimpleActivity
import com.obdera.assistant.ui.mine.OnePageExamSimpleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormativeTest : AppTest() {

    // as MoreMenusActivity starts it for the menu codes EvalType_{Teacher,Student}{MiniCEX,DOPS}
    private fun formative(title: String, type: String, code: String) = Robolectric.buildActivity(FormativeEvaluateListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FormativeEvaluateListActivity::class.java)
            .putExtra("title", title).putExtra("type", type).putExtra("formativeEvalCode", code)).setup().get()

    @Test
    fun teacherScoresMiniCexOfRotatingStudent_optionRequired() {
        loginAs("teacher1")
        val list = formative("Mini-CEX", "FormativeEval_MiniCEX", "EvalType_TeacherMiniCEX")
        list.clickText("张三")
        assertTrue(list.texts().contains("2023"))
        list.pick(OnePageExamSimpleActivity::class.java) { exam ->
            assertEquals("2023", exam.findViewById<TextView>(R.id.tv_start_year).text.toString())
            val questions = exam.findViewById<LinearLayout>(R.id.ll_question)
            idleUntil { questions.childCount == 2 }
            exam.findViewById<TextView>(R.id.tv_action).performClick()
            toastShown("请选择一项")
            // a change of mind on a single choice leaves only the last option picked
            questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).performClick()
            exam.dialog("singlenull").requireView().clickRow(R.id.lv_list, 1)
            exam.pressDialog("singlenull")
            assertEquals("合格", questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).text.toString())
            questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).performClick()
            exam.dialog("singlefq1o2").requireView().clickRow(R.id.lv_list, 0)
            exam.pressDialog("singlefq1o2")
            assertEquals("优秀", questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).text.toString())
            exam.findViewById<TextView>(R.id.tv_action).performClick()
            exam.pressDialog("commit")
            toastShown("提交成功")
        }
        idleUntil { list.window.decorView.viewWithText("张三") == null }
        val store = TestServer.server.store()
        val answer = store.list("formativeresult").last()
        assertEquals("FormativeEval_MiniCEX", answer["formativeEvalCode"].asString)
        assertEquals(1, answer["detailList"].asJsonArray.size())
        assertEquals("fq1o1", answer["detailList"].asJsonArray[0].asJsonObject["indexResult"].asString)
        assertEquals(1, store.list("formativeevaluate").first { it["id"].asString == "fe1" }["evaluateTimes"].asInt)
    }

    @Test
    fun studentSeesTheTeachersDopsScoreAndAnswers() {
        loginAs("student1")
        val list = formative("DOPS", "FormativeEval_DOPS", "EvalType_StudentDOPS")
        list.clickText("王老师")
        list.pick(OnePageExamSimpleActivity::class.java) { exam ->
            val questions = exam.findViewById<LinearLayout>(R.id.ll_question)
            idleUntil { questions.childCount == 4 }
            assertEquals(listOf("老师评价", "1:无菌操作", "合格", "学生评价"), questions.texts().take(4))
            questions.getChildAt(3).findViewById<TextView>(R.id.tv_choose).performClick()
            exam.pressDialog("singlenull")
            exam.findViewById<TextView>(R.id.tv_action).performClick()
            exam.pressDialog("commit")
            toastShown("提交成功")
        }
        idleUntil { list.window.decorView.viewWithText("王老师") == null }
        val store = TestServer.server.store()
        val answer = store.list("formativeresult").last()
        assertEquals("FormativeEval_DOPS", answer["formativeEvalCode"].asString)
        assertEquals("fq3o1", answer["detailList"].asJsonArray[0].asJsonObject["indexResult"].asString)
        assertEquals(answer["id"], store.list("formativeevaluate").first { it["id"].asString == "fe2" }["studentEvalId"])
        assertEquals(1, store.list("formativeevaluate").first { it["id"].asString == "fe2" }["evaluateTimes"].asInt)   // feedback is no assessment
    }

    @Test
    fun teacherOpensTheHistoryOfAScoredDops() {
        loginAs("teacher1")
        val list = formative("DOPS", "FormativeEval_DOPS", "EvalType_TeacherDOPS")
        list.findViewById<CheckBox>(R.id.cb_param_2).performClick()
        list.clickText("已评价")
        list.clickText("1次")
        val history = list.next(FormativeEvaluateDetailListActivity::class.java)
        idleUntil { history.texts().containsAll(listOf("6.0", "0.0")) }   // the teacher's answer scored 6, the student's none yet
        history.clickText("学生未评价")
        val detail = history.next(OnePageExamSimpleDetailActivity::class.java)
        idleUntil { detail.texts().contains("合格") }
        assertTrue(detail.texts().containsAll(listOf("老师评价", "1:无菌操作")))
    }
}
