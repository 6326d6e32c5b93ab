/*
 * Tests choosing a tutor in both directions. The student picks a tutor through the chooser, and
 * the result is returned to the list, which shows the choice. A second chooser shows that the same
 * tutor cannot be chosen twice. In the other test two students choose tch1 over HTTP, and the
 * tutor accepts one row and refuses the other. Each decision goes through a confirm dialog, and
 * the stored tutorchoice records are checked by studentId.
 */
package com.obdera.assistant.tutor

import android.app.Activity
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.texts
import com.obdera.assistant.idleUntil
import com.obdera.assistant.ui.mine.ChooseEachOtherActivity
import com.obdera.assistant.ui.work.ChooseTutorActivity
import com.obdera.assistant.ui.work.TutorListActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorChoiceTest : AppTest() {

    /** J49: a student picks a tutor; the chosen tutor shows in the list, pending; choosing him again is refused. */
    @Test
    fun studentChoosesTutor() {
        loginAs("student2")
        val list = start(TutorListActivity::class.java)
        list.click("指导老师")
        val choose = list.next(ChooseTutorActivity::class.java)
        choose.waitFor("赵主任")
        // Confirming before any tutor is picked only shows a toast.
        choose.click("确定")
        assertEquals("请选择指导老师", toast())
        choose.click("赵主任")
        choose.click("确定")
        // The chooser finishes on its own after a valid pick, with RESULT_OK.
        idleUntil { choose.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(choose).resultCode)
        list.receive(choose)
        // The list shows the pending label and the tutor once it gets the chooser's result.
        list.waitFor("待导师选择")
        assertTrue(list.texts().contains("赵主任"))

        // A new chooser for the same student, where picking the same tutor again is refused with a
        // toast.
        val again = start(ChooseTutorActivity::class.java)
        again.waitFor("赵主任")
        again.click("赵主任")
        again.click("确定")
        waitToast("已选择该指导老师")
    }

    /** J50: the tutor accepts one student who chose him and refuses another. */
    @Test
    fun tutorAcceptsAndRefuses() {
        for (s in listOf("student1", "student2")) {
            loginAs(s)
            // Each student chooses tch1, with m1 as the second argument.
            HttpManager.choiceTutor("tch1", "m1").blockingFirst()
        }
        // The choices are listed for the tutor role r3.
        loginAs("teacher1", "r3", "tutor")
        val screen = start(ChooseEachOtherActivity::class.java, Intent().putExtra("title", "双选导师"))
        screen.waitFor("李四")
        // row climbs from the text up to its RecyclerView item, so the accept icon clicked is the
        // one on that student's row.
        screen.row("张三").findViewById<android.view.View>(R.id.iv_receive).performClick()
        screen.confirm()
        waitToast("操作成功")
        screen.row("李四").findViewById<android.view.View>(R.id.iv_refuse).performClick()
        screen.confirm()
        // Waits until stu2's choice is stored with status 1 after the refusal.
        idleUntil { store().list("tutorchoice").any { it["studentId"].asString == "stu2" && it["status"].asInt == 1 } }
        // The accepted student's choice is expected to have status 11.
        assertEquals(11, store().list("tutorchoice").first { it["studentId"].asString == "stu1" }["status"].asInt)
    }
}
