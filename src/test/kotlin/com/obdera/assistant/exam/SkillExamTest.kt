/*
 * Tests the skill exam screens from both sides. A teacher scores the three items of 李四 and gives a
 * reason, and a student sees item scores with no way to submit. The teacher path runs through
 * SkillCheckActivity, SkillCheckStudentActivity and SkillCheckItemActivity, then polls the store
 * for the saved skillexamscore rows.
 */
package com.obdera.assistant.exam

import android.view.View
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.SkillCheckActivity
import com.obdera.assistant.ui.mine.SkillCheckDetailActivity
import com.obdera.assistant.ui.mine.SkillCheckItemActivity
import com.obdera.assistant.ui.mine.SkillCheckStudentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// a tall screen: the item screens' list shares the height with a second (empty) list
@Config(qualifiers = "h2400dp")
@RunWith(RobolectricTestRunner::class)
class SkillExamTest : AppTest() {

    private fun store() = TestServer.server.store()

    @Test
    fun teacherScoresSkillExamItemsAndTotal() {
        loginAs("teacher1")
        // MoreMenusActivity: SkillExam
        val exams = Robolectric.buildActivity(SkillCheckActivity::class.java).setup().get()
        exams.clickText("2024年第二季度临床技能考核")
        val students = exams.next(SkillCheckStudentActivity::class.java)
        students.clickText("李四")
        val items = students.next(SkillCheckItemActivity::class.java)
        items.clickInRow("判断意识与呼吸", R.id.tv_score)
        // Dialog tags end in the row index, input0 to input2 in list order, and the reason for row
        // 1 uses text1.
        items.fillDialog("input0", "18")
        items.clickInRow("胸外按压", R.id.tv_score)
        items.fillDialog("input1", "42")
        items.clickInRow("开放气道与人工呼吸", R.id.tv_score)
        items.fillDialog("input2", "25")
        items.clickInRow("胸外按压", R.id.et_input_reason)
        items.fillDialog("text1", "按压深度不足")
        items.findViewById<View>(R.id.tv_action).performClick()

        // Both lambdas query the store again on each call, so the wait below sees rows as the
        // asynchronous submit writes them.
        val rows = { store().list("skillexamscore").filter { it["recordId"].asString == "ser2" } }
        val scores = { rows().associate { it["itemId"].asString to it["score"].asDouble } }
        idleUntil { scores().size == 3 }
        assertEquals(mapOf("svi4" to 18.0, "svi5" to 42.0, "svi6" to 25.0), scores())
        assertEquals("按压深度不足", rows().first { it["itemId"].asString == "svi5" }["reason"].asString)
        val record = store().list("skillexamrecord").first { it["id"].asString == "ser2" }
        // The record total is the sum of the items: 18 + 42 + 25 = 85.
        assertEquals(85.0, record["score"].asDouble, 0.0)
    }

    @Test
    fun studentSeesItemScoresReadOnly() {
        loginAs("student1")
        val exams = Robolectric.buildActivity(SkillCheckActivity::class.java).setup().get()
        exams.clickText("2024年第二季度临床技能考核")
        // A student who taps the same exam gets SkillCheckDetailActivity rather than the student
        // list.
        val detail = exams.next(SkillCheckDetailActivity::class.java)
        idleUntil { detail.window.decorView.viewWithText("胸外按压") != null }
        assertTrue(detail.texts().containsAll(listOf("18.0", "45.0", "26.0")))
        // The action button is gone, so the view is read only.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_action).visibility)
    }
}
