/*
 * Drives the lesson-change and course-management screens under Robolectric against TestServer,
 * switching roles with loginAs. Each test builds activities itself from the intents a screen
 * records as started, and passes results back with receiveResult, because Robolectric does not
 * open the next screen on its own. Each incomplete submit is checked through the latest toast, and
 * the final state is checked in TestServer's store. The helpers pick and dialogOk act on the form
 * activity. They expect it to have just asked for a picker or for a tagged dialog.
 */
package com.obdera.assistant.study

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.AddLessonChangeActivity
import com.obdera.assistant.ui.mine.ChooseLessonActivity
import com.obdera.assistant.ui.mine.ChooseNewTeacherActivity
import com.obdera.assistant.ui.mine.LessonChangeDetailActivity
import com.obdera.assistant.ui.mine.LessonChangeListActivity
import com.obdera.assistant.ui.mine.LessonManageActivity
import com.obdera.assistant.ui.mine.LessonManageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * TALL makes the screen tall enough for list rows to be laid out, so clickRow can find them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class LessonTest : AppTest() {

    /** Opens a picker the form started for a result, picks the row showing [row], confirms and hands the result back. */
    private fun pick(form: AddLessonChangeActivity, picker: Class<out Activity>, row: String) {
        // Reading nextStartedActivityForResult takes the request off the queue, so pick must be
        // called exactly once for each click that opened a picker. The assert fails fast if the
        // click opened a different screen.
        val asked = shadowOf(form).nextStartedActivityForResult
        assertEquals(picker.name, asked.intent.component!!.className)
        // The picker is built with the form's own request intent, so it sees exactly the extras
        // the form sent.
        val screen = Robolectric.buildActivity(picker, asked.intent).setup().get()
        // The picker's rows appear only after the main looper has run, so the row is awaited
        // before the tap.
        screen.waitForTexts(row)
        screen.clickRow(row)
        screen.viewWithText("确定").performClick()
        // This returns the picker's result code and intent to the form as if the picker had
        // finished. Without it the form never learns the choice.
        shadowOf(form).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Taps a form field that shows a DialogFragment under the tag, then confirms with tv_sure,
     * keeping the dialog's initial value.
     */
    private fun dialogOk(form: AddLessonChangeActivity, field: Int, tag: String) {
        form.findViewById<TextView>(field).performClick()
        // Fragment transactions commit on the main looper. Without this idle, findFragmentByTag
        // returns null and the cast throws.
        shadowOf(Looper.getMainLooper()).idle()
        (form.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<TextView>(R.id.tv_sure).performClick()
    }

    /** J21: a teacher applies to move a lesson: original lesson, new teacher, date, times, place and reason. */
    @Test
    fun teacherAppliesToRescheduleALesson() {
        // The applicant is a teacher. The list's 申请 button starts the form for a result.
        loginAs("teacher1")
        val list = Robolectric.buildActivity(LessonChangeListActivity::class.java).setup().get()
        list.viewWithText("申请").performClick()
        // The request is kept so that, at the end, the list can be told the form returned
        // RESULT_OK.
        val toForm = shadowOf(list).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddLessonChangeActivity::class.java, toForm.intent).setup().get()
        val send = form.findViewById<TextView>(R.id.tv_action)
        // An empty submit shows the first check's toast. The form then reports the next missing
        // field, in this order: original lesson, new teacher, reason.
        send.performClick()
        assertEquals("请选择原课程", ShadowToast.getTextOfLatestToast())

        form.findViewById<TextView>(R.id.tv_name).performClick()
        pick(form, ChooseLessonActivity::class.java, "超声心动图入门")
        // Picking the lesson also fills the original place from that lesson, here 示教室2.
        assertEquals("示教室2", form.findViewById<TextView>(R.id.tv_origin_add).text.toString())
        send.performClick()
        assertEquals("请选择新授课老师", ShadowToast.getTextOfLatestToast())

        form.findViewById<TextView>(R.id.tv_new_teacher).performClick()
        pick(form, ChooseNewTeacherActivity::class.java, "赵主任")
        // The date, start and end pickers are accepted with their defaults, under the tags "date",
        // "start" and "end".
        dialogOk(form, R.id.tv_new_date, "date")
        dialogOk(form, R.id.tv_new_start, "start")
        dialogOk(form, R.id.tv_new_end, "end")
        form.findViewById<EditText>(R.id.et_new_add).setText("示教室5")
        send.performClick()
        // With teacher, date, times and place set, the only required field left is the reason.
        assertEquals("请填写调课原因", ShadowToast.getTextOfLatestToast())

        form.findViewById<EditText>(R.id.et_reason).setText("参加学术会议")
        send.performClick()
        // The idle lets the "commit" confirmation dialog attach before its OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (form.supportFragmentManager.findFragmentByTag("commit") as TipDialog).requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        // The form finishes only after the server has accepted the request, so the toast and the
        // store are read after that.
        idleUntil { form.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The stored request is found by its unique reason. Its ids show what the pickers chose:
        // listId c2 for the lesson, toTeacherId tch2 for 赵主任, and fromAddress copied from the
        // lesson.
        val stored = TestServer.server.store().list("teachscheduleadjust").first { it["reason"].asString == "参加学术会议" }
        assertEquals("c2", stored["listId"].asString)
        assertEquals("tch2", stored["toTeacherId"].asString)
        assertEquals("示教室2", stored["fromAddress"].asString)

        // Reporting RESULT_OK makes the list load again, and the new request's lesson name then
        // appears in it.
        shadowOf(list).receiveResult(toForm.intent, Activity.RESULT_OK, null)
        list.waitForTexts("超声心动图入门")
    }

    /** J22: the department manager opens a pending request, must give a reason to refuse, and approves it. */
    @Test
    fun managerApprovesARescheduleRequest() {
        // The manager sees the pending request tsa1, which shows under its lesson 心电图判读.
        loginAs("manager1")
        val list = Robolectric.buildActivity(LessonChangeListActivity::class.java).setup().get()
        list.waitForTexts("心电图判读")
        list.clickRow("心电图判读")
        // The detail is built from the intent the list started for a result when its row was
        // tapped.
        val detail = Robolectric.buildActivity(LessonChangeDetailActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        // One of the two flow labels appearing means the approval history has loaded.
        idleUntil { detail.texts().contains("发起申请") || detail.texts().contains("提交申请") }
        assertTrue(detail.texts().containsAll(listOf("2030-03-01", "示教室3", "外出会诊", "待审核")))
        val flow = detail.findViewById<LinearLayout>(R.id.ll_progress)
        // This reads the tv_state_1 label of each row in ll_progress, in order. The first step
        // shows 同意 and the second 待审批.
        assertEquals(listOf("同意", "待审批"), (0 until flow.childCount).map { flow.getChildAt(it).findViewById<TextView>(R.id.tv_state_1).text.toString() })

        // Refusing with an empty reason only shows a toast. The same screen then approves.
        detail.findViewById<TextView>(R.id.tv_refuse).performClick()
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast())
        detail.findViewById<TextView>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (detail.supportFragmentManager.findFragmentByTag("agree") as TipDialog).requireView().findViewById<TextView>(R.id.tv_ok).performClick()
        idleUntil { detail.isFinishing }
        assertEquals("审批成功！", ShadowToast.getTextOfLatestToast())
        // After approval the stored status of tsa1 is 2.
        assertEquals(2, TestServer.server.store().list("teachscheduleadjust").first { it["id"].asString == "tsa1" }["status"].asInt)

        // the applicant's own list still holds the request, now decided
        loginAs("teacher1")
        // After logging in as teacher1 again, a freshly built list shows the request as 已审批.
        Robolectric.buildActivity(LessonChangeListActivity::class.java).setup().get().waitForTexts("心电图判读", "已审批")
    }

    /** J23: a teacher's course list (menu MyCourse) opens a course's details. */
    @Test
    fun teacherSeesTheirCoursesAndOneCoursesDetails() {
        // LessonManageActivity lists teacher1's courses. A row tap starts the detail for a result.
        loginAs("teacher1")
        val list = Robolectric.buildActivity(LessonManageActivity::class.java).setup().get()
        list.waitForTexts("心电图判读", "超声心动图入门")
        list.clickRow("心电图判读")
        val detail = Robolectric.buildActivity(LessonManageDetailActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        // The detail shows its title, the course name, the teacher and the place.
        assertTrue(detail.texts().containsAll(listOf("上课管理详情", "心电图判读", "王老师", "示教室1")))
    }
}
