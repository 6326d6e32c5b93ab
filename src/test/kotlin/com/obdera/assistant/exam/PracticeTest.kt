/*
 * Covers the practice setup form and DoPracticeActivity: choosing a bank and question type,
 * answering, submitting, and getting a wrong answer back in fault practice. The form is
 * PracticeActivity, whose pool and type fields open picker screens. Its action button starts
 * DoPracticeActivity with the chosen settings, and the answers end up in the store's exampractice
 * rows.
 */
package com.obdera.assistant.exam

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.DoPracticeActivity
import com.obdera.assistant.ui.mine.LibActivity
import com.obdera.assistant.ui.mine.PracticeActivity
import com.obdera.assistant.ui.mine.QuestionTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PracticeTest : AppTest() {

    @Test
    fun studentPractisesQuestionsOfABankAndType() {
        loginAs("student1")
        val practice = Robolectric.buildActivity(PracticeActivity::class.java).setup().get()
        practice.findViewById<RadioButton>(R.id.rb_normal).performClick()
        practice.findViewById<EditText>(R.id.et_count).setText("1")
        practice.findViewById<TextView>(R.id.tv_pool).performClick()
        // LibActivity is a picker: a bank is ticked by its row checkbox and confirmed with 确定,
        // after which tv_pool shows the bank name.
        practice.pick(LibActivity::class.java) {
            it.clickInRow("内科题库", R.id.cb_check)
            it.clickText("确定")
        }
        practice.findViewById<TextView>(R.id.tv_type).performClick()
        practice.pick(QuestionTypeActivity::class.java) {
            it.clickText("单选题")
            it.clickText("确定")
        }
        assertEquals("内科题库", practice.findViewById<TextView>(R.id.tv_pool).text.toString())
        practice.findViewById<TextView>(R.id.tv_action).performClick()
        val doing = practice.next(DoPracticeActivity::class.java)
        idleUntil { doing.questions.size == 1 }
        // With a single question, the previous button is not shown.
        assertFalse(doing.findViewById<TextView>(R.id.tv_last).isShown)
        doing.findViewById<LinearLayout>(R.id.ll_option).getChildAt(0).performClick()
        // tv_next on the last question submits, behind the commit dialog.
        doing.findViewById<TextView>(R.id.tv_next).performClick()
        doing.pressDialog("commit")
        toastShown("提交成功")
        // first() relies on this being the only exampractice row stored in the test.
        val saved = TestServer.server.store().list("exampractice").first()
        assertEquals("pq1", saved["questionId"].asString)
        // The stored answer is the option's full text, letter included.
        assertEquals("A. 36-37℃", saved["answerText"].asString)
    }

    @Test
    fun aWrongAnswerComesBackInFaultPractice() {
        loginAs("student1")
        // as PracticeActivity starts a bank practice
        val intent = Intent(RuntimeEnvironment.getApplication(), DoPracticeActivity::class.java)
            .putExtra("type", DoPracticeActivity.TYPE_LIB).putExtra("total", 1).putExtra("libId", "lib1").putExtra("typeId", "qt1")
        val doing = Robolectric.buildActivity(DoPracticeActivity::class.java, intent).setup().get()
        idleUntil { doing.questions.size == 1 }
        doing.findViewById<LinearLayout>(R.id.ll_option).getChildAt(1).performClick()   // B: wrong
        doing.findViewById<TextView>(R.id.tv_next).performClick()
        doing.pressDialog("commit")
        toastShown("提交成功")
        val practice = Robolectric.buildActivity(PracticeActivity::class.java).setup().get()
        // Fault practice needs only a count, with no bank or type, and the one question it offers
        // must be pq1, answered wrongly above.
        practice.findViewById<RadioButton>(R.id.rb_fault).performClick()
        practice.findViewById<EditText>(R.id.et_count).setText("1")
        practice.findViewById<TextView>(R.id.tv_action).performClick()
        val fault = practice.next(DoPracticeActivity::class.java)
        idleUntil { fault.questions.size == 1 }
        assertEquals("pq1", fault.questions[0].id)
    }

    @Test
    fun theFormSaysWhatIsMissing() {
        loginAs("student1")
        val practice = Robolectric.buildActivity(PracticeActivity::class.java).setup().get()
        // The form checks its fields in order: count, then practice type, then bank. Each toast
        // appears only once the field before it is filled.
        practice.findViewById<TextView>(R.id.tv_action).performClick()
        toastShown("请输入试题数")
        practice.findViewById<EditText>(R.id.et_count).setText("2")
        practice.findViewById<TextView>(R.id.tv_action).performClick()
        toastShown("请选择练习类型")
        practice.findViewById<RadioButton>(R.id.rb_normal).performClick()
        practice.findViewById<TextView>(R.id.tv_action).performClick()
        toastShown("请选择题库")
    }
}
