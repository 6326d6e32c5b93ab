/*
 * Robolectric tests of attendance. In one, a student clocks in for a shift and finds the record in
 * history. In the other, a teacher approves a punch made outside the shift's range. The check-in
 * position comes from two system properties set before the screen opens, and placeBack clears them
 * after every test. The approval test creates its record by blocking on HttpManager calls made as
 * student2, then logs in as teacher1 and drives the examine list and its detail.
 */
package com.obdera.assistant.attendance

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.AttendanceRecordExamineActivity
import com.obdera.assistant.ui.work.CheckingInActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttendanceTest : AppTest() {

    /**
     * Goes through the getter on each use, so it is never cached across tests.
     */
    private val store get() = TestServer.server.store()

    @After
    fun placeBack() {
        System.clearProperty("amap.standin.latitude")
        System.clearProperty("amap.standin.longitude")
    }

    /** J24 + J25: the student's shift is chosen, a fix is taken, 签到 is confirmed; the record shows in 记录. */
    @Test
    fun studentClocksInAndSeesItInHistory() {
        loginAs("student1")
        // about 80 m from the shift's point (39.908, 116.397; range 500 m)
        System.setProperty("amap.standin.latitude", "39.9087")
        System.setProperty("amap.standin.longitude", "116.397")
        val app = RuntimeEnvironment.getApplication()
        // Location permission is granted beforehand so the screen does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val a: Activity = open(Intent(app, CheckingInActivity::class.java))
        val action = a.findViewById<TextView>(R.id.tv_action)
        idleUntil { a.findViewById<TextView>(R.id.tv_work_shift).text == "白班" }
        // the fix waits for a fresh wifi scan: the clock runs on as on a device
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); action.isShown && action.text == "签到" }
        action.performClick()
        // Pressing ok on the dialog tagged refuse confirms the punch. The button then changes to
        // 签退 once the record is saved.
        dialogOk(a, "refuse")
        idleUntil { action.text == "签退" }
        // The test asserts on the first record stored for user s1.
        val rec = store.list("attendancerecord").first { it.get("userId").asString == "s1" }
        assertEquals("sh1", rec.get("shiftId").asString)
        assertTrue(rec.get("address").asString.isNotEmpty())
        // inside the shift's range: not an outside punch
        assertEquals("false", rec.get("outSideFlag").asString)

        a.findViewById<TextView>(R.id.tv_history).performClick()
        val history: Activity = follow(a)
        // Opening history finishes the check-in screen.
        assertTrue(a.isFinishing)
        // The history screen shows the address saved with the record.
        waitText(history, rec.get("address").asString)
        // Checks that no parse-error toast was shown while history loaded its data.
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("数据解析错误"))
    }

    /** J26: a student's punch outside the range waits for approval; the teacher opens 考勤审核 (menu CheckInAudit), its detail, and agrees. */
    @Test
    fun teacherApprovesAttendanceRecord() {
        loginAs("student2")
        // The date comes from the server's record for this shift. Its first ten characters are
        // passed on as the day.
        val date = HttpManager.getAttendanceRecord("stu2", "sh1", "").blockingFirst().date
        // The coordinates are far from the shift's point, so this punch lands outside the range.
        HttpManager.checkingIn("内科病房", date, date.substring(0, 10), 101.5, 25.0, "", "sh1", "", true).blockingFirst()
        val rec = store.list("attendancerecord").first { it.get("userId").asString == "s2" }
        loginAs("teacher1")
        val list: Activity = open(Intent(RuntimeEnvironment.getApplication(), AttendanceRecordExamineActivity::class.java))
        clickRow(list, 0)
        val detail: Activity = open(forResult(list))
        detail.findViewById<TextView>(R.id.tv_refuse).performClick()
        // Refusing without a reason is stopped by a toast.
        assertEquals("请填写拒绝原因", toast())
        detail.findViewById<EditText>(R.id.et_reason).setText("已核实")
        detail.findViewById<TextView>(R.id.tv_agree).performClick()
        dialogOk(detail, "agree")
        waitToast("审批成功！")
        // After the teacher agrees, the status is 2, the entered reason is saved as the opinion,
        // and the attendance date is unchanged.
        assertEquals(2, rec.get("status").asInt)
        assertEquals("已核实", rec.get("opinion").asString)
        assertEquals(date, rec.get("attendanceDate").asString)
    }
}
