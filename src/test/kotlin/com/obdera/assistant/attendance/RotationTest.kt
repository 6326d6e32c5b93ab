/*
 * Drives the rotation screens through Robolectric, one role per test: a student views the schedule
 * and applies for an adjustment, a manager approves one, a student applies for section exit, a
 * director confirms an entry, and an admin searches students. Each test logs in with loginAs,
 * opens its first screen from an Intent, then follows the activities that screen starts using the
 * shared helpers open, follow, pick, forResult, clickRow and dialogOk. Server answers arrive
 * asynchronously, so every check waits through idleUntil for a toast, a text or a started intent.
 * Results are judged both by which activity was started next and by what the TestServer store's
 * lists now hold.
 */
package com.obdera.assistant.attendance

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.TitleActivity
import com.google.gson.JsonObject
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.OutInRoomActivity
import com.obdera.assistant.ui.mine.StudentDetailActivity
import com.obdera.assistant.ui.mine.TurnReViewActivity
import com.obdera.assistant.ui.mine.TurnStudentSearchActivity
import com.obdera.assistant.ui.work.OutInRoomCheckListActivity
import com.obdera.assistant.ui.work.StudyDetailActivity
import com.obdera.assistant.ui.work.TurnScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RotationTest : AppTest() {

    /**
     * A getter, so every use asks TestServer.server.store() afresh instead of keeping one instance
     * from construction.
     */
    private val store get() = TestServer.server.store()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Walks the title bar's views parent-first and returns the first child of the first
     * LinearLayout that has children, which is where the right-hand action sits. It throws if the
     * activity is not a TitleActivity or no such layout exists.
     */
    private fun rightButton(a: Activity) =
        all((a as TitleActivity).titleBar).filterIsInstance<LinearLayout>().first { it.childCount > 0 }.getChildAt(0)

    private fun click(a: Activity, id: Int) = a.findViewById<TextView>(id).performClick()

    /** J30 + J31: schedule -> 轮转调整申请 -> original and new section, dates, reason -> stored; 我的申请 lists it. */
    @Test
    fun studentSeesScheduleAndAppliesForAdjustment() {
        loginAs("student1")
        val schedule: Activity = open(Intent(app, TurnScheduleActivity::class.java))
        // Waits until the server's schedule has arrived; clickRow would wait only for rows, not
        // for this text.
        waitText(schedule, "外科")
        clickRow(schedule, 0)
        // nextStartedActivity takes the detail intent off the queue, so the later follow gets the
        // form opened by the title-bar button, not this detail screen.
        assertEquals(StudyDetailActivity::class.java.name, shadowOf(schedule).nextStartedActivity.component!!.className)

        rightButton(schedule).performClick()
        val form: Activity = follow(schedule)
        // Picking the new section before the original one must be refused with the toast checked
        // below.
        click(form, R.id.tv_new)
        assertEquals("请先选择原科室", toast())
        click(form, R.id.tv_origin)
        // pick opens the picker the form started for a result, clicks its first row, waits for it
        // to finish and hands its result back to the form.
        pick(form) { clickRow(it, 0) }
        click(form, R.id.tv_new)
        pick(form) { clickRow(it, 0) }
        click(form, R.id.tv_new_start_time)
        dialogOk(form, "time")
        // Both dates use a dialog tagged "time", so the first one must be gone before the second
        // opens; otherwise dialogOk could find and click the old one again.
        idleUntil { (form as TitleActivity).supportFragmentManager.findFragmentByTag("time") == null }
        click(form, R.id.tv_new_end_time)
        dialogOk(form, "time")
        form.findViewById<EditText>(R.id.et_content).setText("想先去外科")
        click(form, R.id.tv_action)
        waitToast("申请提交成功")
        // The record is found by the typed reason because the store can hold other adjustments.
        val adj = store.list("transferadjust").first { it.get("reason")?.asString == "想先去外科" }
        assertEquals("ts2", adj.get("fromScheduleId").asString)
        assertEquals(11, adj.get("status").asInt)

        // The form's title-bar action opens the applicant's own requests, which must list the new
        // one.
        rightButton(form).performClick()
        waitText(follow(form), "外科")
    }

    /** J32: the department manager agrees to a pending adjustment. */
    @Test
    fun managerApprovesAdjustment() {
        // The adjustment is put straight into the store at index 0, the row the manager clicks.
        // adj is the same object placed in the list, so the final status check reads whatever the
        // server changed on it.
        val adj = JsonObject().apply {
            addProperty("id", store.newId("tadj")); addProperty("userId", "s2"); addProperty("studentName", "李四")
            addProperty("fromSectionName", "内科"); addProperty("toSectionName", "外科")
            addProperty("fromStartDate", "2024-01-01 00:00:00"); addProperty("fromEndDate", "2024-03-31 00:00:00")
            addProperty("toStartDate", "2024-04-01 00:00:00"); addProperty("toEndDate", "2024-06-30 00:00:00")
            addProperty("reason", "调整"); addProperty("status", 11)
            addProperty("processInstanceId", store.newId("proc")); addProperty("taskId", "task-t")
            store.list("transferadjust").add(0, this)
        }
        loginAs("manager1")
        val list: Activity = open(Intent(app, TurnReViewActivity::class.java))
        clickRow(list, 0)
        // forResult waits because the row may call the server before it starts the review.
        val review: Activity = open(forResult(list))
        click(review, R.id.tv_agree)
        dialogOk(review, "agree")
        waitToast("审批成功！")
        assertEquals(2, adj.get("status").asInt)
    }

    /** J33: entry records open read-only; on 出科记录 a section is chosen and exit applied for. */
    @Test
    fun studentAppliesForSectionExit() {
        loginAs("student2")
        val entries: Activity = open(Intent(app, OutInRoomActivity::class.java))
        clickRow(entries, 0)
        // Only the class name's suffix is checked, and the entry detail is never built: entry
        // records are just opened for reading.
        assertTrue(shadowOf(entries).nextStartedActivity.component!!.className.endsWith("InRoomDetailActivity"))

        // The same activity with isOut set lists exit records instead of entry records.
        val exits: Activity = open(Intent(app, OutInRoomActivity::class.java).putExtra("isOut", true))
        clickRow(exits, 0)
        val out: Activity = open(forResult(exits))
        out.findViewById<EditText>(R.id.et_remark).setText("轮转结束")
        click(out, R.id.tv_action)
        dialogOk(out, "tip")
        waitToast("提交成功")
        // The new exit request is found by its remark and must carry the status the submission
        // stores.
        val rec = store.list("transfercheckout").first { it.get("remark")?.asString == "轮转结束" }
        assertEquals(11, rec.get("status").asInt)

        // the rotation now names its request: the row opens the request's review with its apply time
        val again: Activity = open(Intent(app, OutInRoomActivity::class.java).putExtra("isOut", true))
        clickRow(again, 0)
        var review: Intent? = null
        // the request form started above is still queued: wait for the review itself, which follows a server answer
        idleUntil { shadowOf(again).nextStartedActivity?.takeIf { it.component!!.className.endsWith("ReviewActivity") }?.also { review = it } != null }
        // The first 16 characters of applyTime, "yyyy-MM-dd HH:mm", are the date and minute that
        // the review must show.
        waitText(open(review!!), rec.get("applyTime").asString.substring(0, 16))
        assertTrue(!again.texts().contains("可出科"))

        // student1's rotation not entered yet (no check-in time) is listed too; rows name the student
        loginAs("student1")
        val mine: Activity = open(Intent(app, OutInRoomActivity::class.java).putExtra("isOut", true))
        // rows waits for a visible, non-empty list before the screen's texts are searched.
        rows(mine)
        assertTrue(mine.texts().contains("张三"))
    }

    /** J34: the section director confirms a student's entry with its actual date. */
    @Test
    fun directorConfirmsSectionEntry() {
        loginAs("director1")
        val list: Activity = open(Intent(app, OutInRoomCheckListActivity::class.java))
        waitText(list, "李四")
        clickRow(list, 0)
        val check: Activity = open(forResult(list))
        click(check, R.id.tv_action)
        dialogOk(check, "time")
        waitToast("入科成功！")
        // single fails on zero or on more than one entry record for stu2, so the confirmation must
        // update a record and not add one.
        val entry = store.list("transfercheckin").single { it.get("studentId")?.asString == "stu2" }
        assertEquals(1, entry.get("status").asInt)
        // The confirmed time is the chosen day with a zero clock time.
        assertTrue(entry.get("checkTime").asString.endsWith(" 00:00:00"))
    }

    /** J35: 轮转查询 lists the rotation students; a row opens the student's detail. */
    @Test
    fun adminQueriesRotationStudents() {
        loginAs("admin1")
        val search: Activity = open(Intent(app, TurnStudentSearchActivity::class.java))
        waitText(search, "李四")
        clickRow(search, 0)
        // Only the started intent is inspected; the detail screen is never built.
        val next = shadowOf(search).nextStartedActivity
        assertEquals(StudentDetailActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("studentId")!!.isNotEmpty())
    }
}
