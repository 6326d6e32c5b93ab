/*
 * Covers two tutor-area forms, talk notes and student groups. Each form's pickers go through the
 * pick helper: click the field, build the picker it started, wait for the item, click it and hand
 * the result back. The talk test checks each validation toast and the stored note, then opens a
 * new list to read the note back. The group test checks the stored member, then opens the student
 * picker again to show that grouped students are no longer offered.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import android.view.View
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.AddTalkNoteActivity
import com.obdera.assistant.ui.mine.StudentGroupAddActivity
import com.obdera.assistant.ui.mine.StudentGroupListActivity
import com.obdera.assistant.ui.mine.TalkNoteActivity
import com.obdera.assistant.ui.mine.TalkNoteDetailActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import com.obdera.assistant.ui.work.ChooseGroupStudentActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import com.obdera.assistant.ui.work.ChooseTutorStudentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TalkAndGroupTest : AppTest() {

    /** Opens the picker [from] starts after clicking [id], clicks [item] in it and hands the pick back. */
    private fun <T : android.app.Activity> pick(from: android.app.Activity, id: Int, cls: Class<T>, item: String) {
        // from must start the picker from this click, because next reads the activity it started
        // last and fails on any other class.
        from.click(id)
        val p = from.next(cls)
        // The picker loads its items from the server, so the click waits until the item is shown.
        p.waitFor(item)
        p.click(item)
        // The picked value reaches the form only through this result.
        from.receive(p)
    }

    /** J56: the tutor records a talk with a student (place, date, type, way, content) and reads it back. */
    @Test
    fun tutorRecordsTalk() {
        // The talk list is loaded for the tutor role r3.
        loginAs("teacher1", "r3", "tutor")
        val list = start(TalkNoteActivity::class.java, Intent().putExtra("title", "谈话记录"))
        list.click("添加")
        val add = list.next(AddTalkNoteActivity::class.java)
        add.click(R.id.tv_action)
        // On a blank form the student is the first field checked.
        assertEquals("请选择谈话学生", toast())
        pick(add, R.id.tv_student, ChooseTutorStudentActivity::class.java, "张三")
        add.enter(R.id.et_position, "示教室")
        add.enter(R.id.tv_talkTime, "2025-03-01")
        add.click(R.id.tv_action)
        // Once student, place and date are filled, the talk type is the next field checked.
        assertEquals("请选择谈话类型", toast())
        // Type and way use the same picker class, and each pick starts a new instance from its own
        // field.
        pick(add, R.id.tv_type, ChooseCommonTypeActivity::class.java, "入科谈话")
        pick(add, R.id.tv_talk_way, ChooseCommonTypeActivity::class.java, "面谈")
        add.enter(R.id.et_content, "介绍科室规章")
        add.enter(R.id.et_notice, "按时交班")
        add.click(R.id.tv_action)
        // Submitting asks for confirmation in a dialog that uses the default tv_ok button.
        add.confirm()
        waitToast("提交成功")
        val note = store().list("talknote").first { it["content"].asString == "介绍科室规章" }
        assertEquals("示教室", note["location"].asString)
        // The student picked as 张三 is stored as stu1.
        assertEquals("stu1", note["studentId"].asString)
        // A new list screen is started so the note is loaded fresh, not handed back from the add
        // screen.
        val again = start(TalkNoteActivity::class.java, Intent().putExtra("title", "谈话记录"))
        again.waitFor("张三(2023001)")
        // For the tutor, the list hides the filter checkboxes cb_param_2 and cb_param_3.
        assertTrue(listOf(R.id.cb_param_2, R.id.cb_param_3).all { again.findViewById<View>(it).visibility == View.GONE })
        again.click("张三")
        val detail = again.next(TalkNoteDetailActivity::class.java)
        // The detail shows the date with the midnight time added, as it is stored.
        assertTrue(detail.texts().containsAll(listOf("介绍科室规章", "面谈", "2025-03-01 00:00:00")))
    }

    /** J57: the section director makes a group with a name, a teacher and students; it is listed. */
    @Test
    fun directorAddsStudentGroup() {
        loginAs("director1")
        val list = start(StudentGroupListActivity::class.java, Intent().putExtra("title", "学员分组"))
        // The add screen opens from the title bar's first right button, which has no text to
        // click.
        list.titleBar.getRightButton(0)!!.performClick()
        val add = list.next(StudentGroupAddActivity::class.java)
        add.enter(R.id.et_name, "第一组")
        add.click(R.id.tv_finish)
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("请选择老师"))
        pick(add, R.id.tv_teacher, ChooseTeacherActivity::class.java, "王老师")
        add.click(R.id.tv_student_choose)
        val students = add.next(ChooseGroupStudentActivity::class.java)
        students.waitFor("李四")
        students.click("李四")
        // The group picker returns its selection only after 确定 is pressed.
        students.click("确定")
        add.receive(students)
        add.click(R.id.tv_finish)
        add.confirm()
        // The add screen's result is handed to the list only after the add screen has finished.
        idleUntil { add.isFinishing }
        list.receive(add)
        list.waitFor("第一组")
        assertTrue(list.texts().contains("王老师"))
        val g = store().list("studentgroup").first { it["groupName"].asString == "第一组" }
        // The group's member array has stu2, for 李四, as its first entry.
        assertEquals("stu2", g["member"].asJsonArray[0].asJsonObject["studentId"].asString)

        // a grouped student is no longer offered for a new group
        list.titleBar.getRightButton(0)!!.performClick()
        // next reads the activity started by the second button click, so it gets a new add screen.
        val next = list.next(StudentGroupAddActivity::class.java)
        next.click(R.id.tv_student_choose)
        val left = next.next(ChooseGroupStudentActivity::class.java)
        // Waiting for 张三 first shows that the picker has loaded, because an empty list would pass
        // the absence check below.
        left.waitFor("张三")
        assertFalse(left.texts().contains("李四"))
    }
}
