package com.obdera.assistant.exam

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.FormativeEvaluateListActivity
import com.obdera.assistant.ui.mine.OnePageExamSimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormativeTest : AppTest() {

    @Test
    fun teacherScoresMiniCexOfRotatingStudent_optionRequired() {
        loginAs("teacher1")
        // MoreMenusActivity: EvalType_TeacherMiniCEX
        val intent = Intent(RuntimeEnvironment.getApplication(), FormativeEvaluateListActivity::class.java)
            .putExtra("title", "Mini-CEX").putExtra("type", "FormativeEval_MiniCEX").putExtra("formativeEvalCode", "EvalType_TeacherMiniCEX")
        val list = Robolectric.buildActivity(FormativeEvaluateListActivity::class.java, intent).setup().get()
        list.clickText("张三")
        list.pick(OnePageExamSimpleActivity::class.java) { exam ->
            val questions = exam.findViewById<LinearLayout>(R.id.ll_question)
            idleUntil { questions.childCount == 2 }
            exam.findViewById<TextView>(R.id.tv_action).performClick()
            toastShown("请选择一项")
            questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).performClick()
            exam.pressDialog("singlenull")
            assertEquals("优秀", questions.getChildAt(1).findViewById<TextView>(R.id.tv_choose).text.toString())
            exam.findViewById<TextView>(R.id.tv_action).performClick()
            exam.pressDialog("commit")
            toastShown("提交成功")
        }
        idleUntil { list.window.decorView.viewWithText("张三") == null }
        val store = TestServer.server.store()
        val answer = store.list("formativeresult").single()
        assertEquals("FormativeEval_MiniCEX", answer["formativeEvalCode"].asString)
        assertEquals("fq1o1", answer["detailList"].asJsonArray[0].asJsonObject["indexResult"].asString)
        assertEquals(1, store.list("formativeevaluate").first { it["id"].asString == "fe1" }["evaluateTimes"].asInt)
    }
}
