/*
 * Checks the student-profile screens for three roles. The tutor searches for his own student,
 * opens the profile and follows it to the study-progress screen. The manager reaches the search
 * from the main screen's tab and resets a password through a confirm dialog. The administrator
 * filters the archive by status and search text, and sees a profile without the reset action.
 * These screens load from the server, so each step waits for the expected text before it reads or
 * clicks anything.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.account.mainAs
import com.obdera.assistant.account.tab
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.idleUntil
import com.obdera.assistant.ui.mine.MyStudentSearchActivity
import com.obdera.assistant.ui.mine.StudentDetailActivity
import com.obdera.assistant.ui.mine.StudentSearchActivity
import com.obdera.assistant.ui.mine.StudyProgressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.widget.CheckBox
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class StudentTest : AppTest() {

    /** J54: the tutor finds a student of his, opens the profile and the study progress for the first section. */
    @Test
    fun tutorSeesStudentProfileAndProgress() {
        // Logs in, then switches to role r3 with code tutor, so the list is loaded for the tutor
        // role.
        loginAs("teacher1", "r3", "tutor")
        val list = start(MyStudentSearchActivity::class.java, Intent().putExtra("title", "我的学生"))
        list.waitFor("李四")
        list.search(R.id.et_search, "张三")
        // The search is known to have applied once the other student's name is gone from the
        // laid-out list.
        idleUntil { list.layout(); !list.texts().contains("李四") }
        list.click("张三")
        val detail = list.next(StudentDetailActivity::class.java)
        // The student number is shown only once the profile has loaded.
        detail.waitFor("2023001")
        assertTrue(detail.texts().contains("张三"))
        detail.click(R.id.tv_progress)
        val progress = detail.next(StudyProgressActivity::class.java)
        // The credit value arrives later than the screen, so the test waits for 20 instead of
        // reading it at once.
        idleUntil { progress.findViewById<TextView>(R.id.tv_term_credit).text == "20" }
        assertEquals("内科:", progress.findViewById<TextView>(R.id.tv_office).text.toString())
        // 张三's one course choice (sc1), not the tutor's records
        val courses = progress.findViewById<android.view.View>(R.id.progress_study).findViewById<TextView>(R.id.tv_progress)
        idleUntil { courses.text == "1/10" }
    }

    /** J54: the department manager resets a student's password from the profile. */
    @Test
    fun managerResetsStudentPassword() {
        // The password is changed first, so the reset shows up as a change back to the seed
        // default.
        store().user("student2").addProperty("password", "Changed99")
        val main = mainAs("manager1")
        // Tab 3 of the main screen holds the 学员查询 entry.
        main.tab(3)
        main.waitFor("学员查询")
        main.click("学员查询")
        val list = main.next(StudentSearchActivity::class.java)
        list.waitFor("李四")
        list.click("李四")
        val detail = list.next(StudentDetailActivity::class.java)
        detail.waitFor("2023002")
        detail.click("重置密码")
        detail.confirm()
        // Waits for the stored password to change, then checks that it equals the seed's
        // defaultPassword.
        idleUntil { store().user("student2")["password"].asString != "Changed99" }
        assertEquals(store().seed["defaultPassword"].asString, store().user("student2")["password"].asString)
    }

    /** J55: the base administrator searches the trainee archive by name and opens a trainee. */
    @Test
    fun adminSearchesTraineeArchive() {
        loginAs("admin1")
        val list = start(StudentSearchActivity::class.java, Intent().putExtra("title", "学员查询"))
        list.waitFor("张三")
        // 状态: both trainees are 在培, none 已结业
        list.findViewById<CheckBox>(R.id.cb_stu_status).isChecked = true
        list.click("已结业")
        // The emptied list shows 没有更多, and this wait keeps the absence check below from passing
        // before the reload.
        idleUntil { list.layout(); list.texts().contains("没有更多") } // what the emptied list shows
        assertFalse(list.texts().contains("张三"))
        // The checkbox is set again so that the 在培 option can be clicked, as was done for 已结业.
        list.findViewById<CheckBox>(R.id.cb_stu_status).isChecked = true
        list.click("在培")
        list.waitFor("张三")
        list.search(R.id.et_search, "李四")
        idleUntil { list.layout(); !list.texts().contains("张三") }
        list.click("李四")
        val detail = list.next(StudentDetailActivity::class.java)
        detail.waitFor("2023002")
        // Unlike the manager, the administrator gets no reset-password action on the profile.
        assertFalse(detail.texts().contains("重置密码"))
    }
}
