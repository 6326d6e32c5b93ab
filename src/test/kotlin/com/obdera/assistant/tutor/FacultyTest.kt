/*
 * Covers three staff-management screens, each used by a different logged-in role. A section
 * director reassigns a student's teacher, and a base administrator searches teachers and opens
 * one, then approves a pending tutor. Each test starts its screen with title and type extras,
 * waits for a known name, acts on a row, and checks both the screen and the test server's store.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.mine.StudentTeacherListActivity
import com.obdera.assistant.ui.mine.TeacherCheckActivity
import com.obdera.assistant.ui.mine.TeacherInfoActivity
import com.obdera.assistant.ui.mine.TeacherQueryActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacultyTest : AppTest() {

    /** J58: the section director gives a student a teacher; the list shows the new teacher. */
    @Test
    fun directorAssignsTeacher() {
        loginAs("director1")
        val list = start(StudentTeacherListActivity::class.java, Intent().putExtra("title", "带教调整"))
        list.waitFor("李四")
        list.row("李四").findViewById<android.view.View>(R.id.tv_oper).performClick()
        val teachers = list.next(ChooseTeacherActivity::class.java)
        teachers.waitFor("赵主任")
        teachers.click("赵主任")
        list.receive(teachers)
        waitToast("操作成功")
        // The 李四 row belongs to stu2, whose stored teacherId must now be tch2, the teacher chosen
        // as 赵主任.
        assertEquals("tch2", store().list("student").first { it["id"].asString == "stu2" }["teacherId"].asString)
        // Layout runs on each poll so the refreshed row is measured before its texts are read.
        idleUntil { list.layout(); list.row("李四").texts().contains("赵主任") }
    }

    /** J59: the base administrator looks a teacher up by name and opens the teacher's information. */
    @Test
    fun adminQueriesTeachers() {
        loginAs("admin1")
        val list = start(TeacherQueryActivity::class.java, Intent().putExtra("title", "师资查询").putExtra("typeCode", "teacher"))
        list.waitFor("赵主任")
        assertTrue(list.texts().contains("王老师（在职）"))
        // The teacher listing shows 王老师 with the 在职 suffix but not 孙医生, who only appears in the
        // tutor approval list below.
        assertFalse(list.texts().contains("孙医生"))
        list.search(R.id.et_search, "王")
        // After searching "王", the test waits until the row that does not match, 赵主任, is gone.
        idleUntil { list.layout(); !list.texts().contains("赵主任") }
        list.click("王老师")
        val info = list.next(TeacherInfoActivity::class.java)
        assertTrue(info.texts().contains("13800000003"))
    }

    /** J60: the base administrator approves a pending tutor qualification. */
    @Test
    fun adminApprovesTutorQualification() {
        loginAs("admin1")
        val list = start(TeacherCheckActivity::class.java, Intent().putExtra("title", "导师审核")
            .putExtra("typeCode", "tutor").putExtra("staffTypeCode", "trainQualifiedCertificate"))
        list.waitFor("孙医生")
        list.click("孙医生")
        val review = list.next(ReviewActivity::class.java)
        assertTrue(review.texts().contains("T009"))
        review.click(R.id.tv_agree)
        review.confirm()
        waitToast("审批成功！")
        // The teacher's stored status becomes 2 after agreement.
        assertEquals(2, store().list("teacher").first { it["id"].asString == "tch9" }["status"].asInt)
    }
}
