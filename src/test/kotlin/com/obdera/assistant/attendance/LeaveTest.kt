/*
 * Robolectric tests of leave. A student applies for leave and applies to end it, the form refuses
 * input when no type is chosen, and a teacher approves leave. Screens are opened through screen or
 * followed from the previous activity. Dialogs are confirmed by tag, and the results are checked
 * in TestServer's leaverecord and leavereturn lists. Leaves that must already be approved or
 * pending are put straight into the store by approvedLeave and then edited in place. They are
 * never removed, so they remain for any later test that reads these lists.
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
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.texts
import com.obdera.assistant.ui.work.LeaveCheckListActivity
import com.obdera.assistant.ui.work.LeaveListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeaveTest : AppTest() {

    private val store get() = TestServer.server.store()

    /**
     * Opens an activity of the given class with a plain intent and returns it typed as that class.
     */
    private fun <T : Activity> screen(cls: Class<T>): T = open(Intent(RuntimeEnvironment.getApplication(), cls))

    /**
     * Returns the first child of the first non-empty LinearLayout in the title bar. The cast
     * throws if the activity is not a TitleActivity.
     */
    private fun addButton(a: Activity) =
        all((a as TitleActivity).titleBar).filterIsInstance<LinearLayout>().first { it.childCount > 0 }.getChildAt(0)

    /** J27: type, approver, start, days, destination, reason, an attachment added and long-pressed away -> the request is stored for approval. */
    @Test
    fun studentAppliesForLeave() {
        loginAs("student1")
        val list = screen(LeaveListActivity::class.java)
        addButton(list).performClick()
        val form: Activity = follow(list)
        form.findViewById<TextView>(R.id.tv_type).performClick()
        // Row 0 in each chooser picks the first leave type, lt1, and the first approver.
        pick(form) { clickRow(it, 0) }
        form.findViewById<TextView>(R.id.tv_headman).performClick()
        pick(form) { clickRow(it, 0) }
        form.findViewById<TextView>(R.id.tv_start_time).performClick()
        dialogOk(form, "time")
        form.findViewById<TextView>(R.id.tv_hour).performClick()
        dialogOk(form, "day")
        form.findViewById<EditText>(R.id.et_direction).setText("北京")
        form.findViewById<EditText>(R.id.et_reason).setText("家中有事")
        // A 100-byte file is handed back as the attachment picker's result, with its location in
        // the path extra.
        val proof = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "证明.png").apply { writeBytes(ByteArray(100)) }
        form.findViewById<TextView>(R.id.tv_file).performClick()
        shadowOf(form).receiveResult(forResult(form), Activity.RESULT_OK, Intent().putExtra("path", proof.path))
        val files = form.findViewById<LinearLayout>(R.id.ll_file)
        idleUntil { files.childCount == 1 }
        // A long press on the one attachment, confirmed by the del dialog, removes it, so the
        // request is sent with no attachment.
        files.getChildAt(0).performLongClick()
        dialogOk(form, "del")
        idleUntil { files.childCount == 0 }
        form.findViewById<TextView>(R.id.tv_action).performClick()
        waitToast("请假提交成功，请等待审核")
        val leave = store.list("leaverecord").first { it.get("reason")?.asString == "家中有事" }
        // The stored request keeps the type picked from row 0 and the destination that was typed
        // in.
        assertEquals("lt1", leave.get("typeId").asString)
        assertEquals("北京", leave.get("destination").asString)
    }

    @Test
    fun leaveFormNeedsTypeFirst() {
        loginAs("student1")
        val form: Activity = open(Intent(RuntimeEnvironment.getApplication(), com.obdera.assistant.ui.work.CreateLeaveActivity::class.java))
        // The day count cannot be picked before a type, and submitting is also refused while the
        // type is missing.
        form.findViewById<TextView>(R.id.tv_hour).performClick()
        assertEquals("请先选择请假类型", toast())
        form.findViewById<TextView>(R.id.tv_action).performClick()
        assertEquals("请选择请假类型", toast())
    }

    /**
     * Inserts at index 0 of leaverecord an approved leave (status 2) for s1, with two days and
     * fresh ids from newId, so it shows as the first row of the list. The same object stays in the
     * store, so later addProperty calls on it change the stored record.
     */
    private fun approvedLeave(): JsonObject = JsonObject().apply {
        addProperty("id", store.newId("leav")); addProperty("created", "2024-02-28 09:00:00")
        addProperty("userId", "s1"); addProperty("studentId", "stu1"); addProperty("hospitalId", "h1")
        addProperty("typeId", "lt1"); addProperty("typeName", "事假"); addProperty("reason", "旧假")
        addProperty("startDate", "2024-03-01 00:00:00"); addProperty("endDate", "2024-03-02 00:00:00")
        addProperty("days", 2); addProperty("status", 2); addProperty("processInstanceId", store.newId("proc"))
        store.list("leaverecord").add(0, this)
    }

    /** J28: an approved leave's row button -> actual dates, taken or not -> an end-of-leave request. */
    @Test
    fun studentAppliesToEndLeave() {
        loginAs("student1")
        val leave = approvedLeave()
        val list = screen(LeaveListActivity::class.java)
        // The row's tv_check_in button on the approved leave opens the end-of-leave form.
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_check_in).performClick()
        val finish: Activity = open(forResult(list))
        finish.findViewById<TextView>(R.id.tv_action).performClick()
        // Whether the leave was taken has to be answered before anything else is checked.
        assertEquals("请选择是否已休假", toast())
        finish.findViewById<TextView>(R.id.tv_start_time).performClick()
        dialogOk(finish, "start")
        finish.findViewById<TextView>(R.id.tv_end_time).performClick()
        dialogOk(finish, "end")
        finish.findViewById<TextView>(R.id.tv_used).performClick()
        dialogOk(finish, "ok")
        finish.findViewById<TextView>(R.id.tv_action).performClick()
        waitToast("提交成功，请等待审批")
        // The first leavereturn record points at the seeded leave, and the leave's returnStatus
        // becomes 11 once the end request is submitted.
        assertEquals(leave.get("id").asString, store.list("leavereturn").first().get("leaveId").asString)
        assertEquals(11, leave.get("returnStatus").asInt)
        // the days taken are counted from the two dates picked (both today)
        assertEquals(1.0, store.list("leavereturn").first().get("days").asDouble, 0.0)
        // the screen's look-up of the leave's end-of-leave request (none yet) read cleanly
        assertFalse(ShadowToast.showedToast("数据解析错误"))
    }

    /** J29: a section approver opens a pending leave and agrees. */
    @Test
    fun teacherApprovesLeave() {
        loginAs("student1")
        // With status 11 and a taskId, the same seeded leave shows up in the approver's pending
        // list.
        val leave = approvedLeave().apply { addProperty("status", 11); addProperty("taskId", "task-l") }
        loginAs("teacher1")
        val list = screen(LeaveCheckListActivity::class.java)
        // If rows throws IllegalStateException, the failure reports the screen's visible texts and
        // the latest toast instead.
        try { rows(list) } catch (e: IllegalStateException) { throw AssertionError("shown: ${list.texts()} toast: ${toast()}") }
        clickRow(list, 0)
        val review: Activity = open(forResult(list))
        review.findViewById<TextView>(R.id.tv_refuse).performClick()
        // Refusing without a reason is stopped by a toast.
        assertEquals("请填写拒绝原因", toast())
        review.findViewById<TextView>(R.id.tv_agree).performClick()
        dialogOk(review, "agree")
        waitToast("审批成功！")
        // Agreeing sets the stored leave's status to 2, and the review screen finishes.
        assertEquals(2, leave.get("status").asInt)
        idleUntil { review.isFinishing }
        // once the student asks to end it, the agreed leave is pending again; backing out of that
        // review and tapping the row again opens the same end-of-leave request
        leave.addProperty("returnStatus", 11)
        val end = JsonObject().apply {
            addProperty("id", store.newId("lret")); addProperty("leaveId", leave.get("id").asString); addProperty("status", 11)
            addProperty("startDate", "2024-03-01 00:00:00"); addProperty("endDate", "2024-03-02 00:00:00")
        }
        // The end request is put at index 0 so that it is the first pending row.
        store.list("leavereturn").add(0, end)
        val pending = screen(LeaveCheckListActivity::class.java)
        // Tapping row 0 twice must carry the same end-request id in the data extra both times.
        repeat(2) {
            clickRow(pending, 0)
            assertEquals(end.get("id").asString, (forResult(pending).getSerializableExtra("data") as Leave).id)
        }
    }
}
