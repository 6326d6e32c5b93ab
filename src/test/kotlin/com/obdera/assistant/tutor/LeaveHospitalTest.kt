/*
 * Runs the leave-application flow in Robolectric against the test server and checks what it
 * stores. The first test fills the add form one field at a time, so each validation toast shows in
 * order, and then reads the stored record. The second test seeds an application over HTTP as
 * another student, then logs in as a manager to approve it. Each screen is built from the intent
 * the one before it started, and picker results come back through receive, so the steps must keep
 * the screen order. Records are found in the store by traceId.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.LeaveHospitalAddActivity
import com.obdera.assistant.ui.mine.LeaveHospitalDetailActivity
import com.obdera.assistant.ui.mine.LeaveHospitalListActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaveHospitalTest : AppTest() {

    /**
     * Every start of the list screen in this class carries this title extra and no other extra.
     */
    private fun title() = Intent().putExtra("title", "离院审批")

    /** J65: the student applies to leave with a reason, a date, the 院校 typed and 是否从医; the application waits for review and is listed with its date. */
    @Test
    fun studentAppliesToLeave() {
        loginAs("student1")
        val list = start(LeaveHospitalListActivity::class.java, title())
        list.click("申请")
        val add = list.next(LeaveHospitalAddActivity::class.java)
        add.click(R.id.tv_action)
        // On a blank form the reason is the first field checked, so this toast comes before any
        // date check.
        assertEquals("请选择离职原因", toast())
        add.click(R.id.tv_type)
        val types = add.next(ChooseCommonTypeActivity::class.java)
        types.waitFor("深造")
        types.click("深造")
        // The picked type reaches the form only when the picker's result is handed back, and the
        // 院校 field checked next shows only after that.
        add.receive(types)
        assertTrue(add.texts().contains("院校"))
        add.enter(R.id.et_input_value1, "北京大学")
        add.click(R.id.tv_medical_flag_value)
        // This dialog's confirm button is tv_sure, not the default tv_ok, and the stored
        // medicalFlag of 1 checked below depends on this step.
        add.confirm(R.id.tv_sure)
        add.click(R.id.tv_action)
        assertEquals("请选择离职日期", toast())
        // The date is set straight on the view, not through a picker, and the list later shows
        // this same string.
        add.enter(R.id.tv_leave_time, "2025-07-01")
        add.click(R.id.tv_action)
        // waitToast idles until the latest toast is this text, so the submit round trip is over
        // before the store is read.
        waitToast("提交成功，请等待审核")
        // The application made by picking 深造 is expected to carry traceId d_LeaveTraceType_2, and
        // first throws if no such record exists.
        val r = store().list("leavehospital").first { it["traceId"].asString == "d_LeaveTraceType_2" }
        assertEquals(11, r["status"].asInt)
        assertEquals("北京大学", r["unitName"].asString)
        assertEquals(1, r["medicalFlag"].asInt)
        // The list shows the new row by its date only after it gets the add screen's result.
        list.receive(add)
        list.waitFor("2025-07-01")
    }

    /** J66: the department manager opens a pending application (its reason, date and destination shown) and agrees; a refusal needs a reason. */
    @Test
    fun managerApprovesLeaving() {
        loginAs("student2")
        // The application is seeded as student2 through the HTTP client, so this test does not
        // depend on the form test.
        HttpManager.addLeaveHospital(JSONObject().put("traceId", "d_LeaveTraceType_1").put("leaveDate", "2025-08-01")
            .put("provinceId", "ar1").put("unitName", "协和医院")).blockingFirst()
        loginAs("manager1")
        val list = start(LeaveHospitalListActivity::class.java, title())
        list.waitFor("李四")
        list.waitFor("就业")
        list.click("李四")
        val detail = list.next(LeaveHospitalDetailActivity::class.java)
        // The destination is shown as the province name for ar1, then a space, then the unit name.
        assertTrue(detail.texts().containsAll(listOf("就业", "2025-08-01", "北京市 协和医院")))
        // A refusal without a reason must only toast and leave the screen open, because the test
        // then agrees on the same screen.
        detail.click(R.id.tv_refuse)
        assertEquals("请填写拒绝原因", toast())
        detail.click(R.id.tv_agree)
        // confirm idles the main looper first, so the agree dialog fragment is attached before its
        // OK button is pressed.
        detail.confirm()
        waitToast("审批成功！")
        // After approval, the seeded record's status is expected to be 2.
        assertEquals(2, store().list("leavehospital").first { it["traceId"].asString == "d_LeaveTraceType_1" }["status"].asInt)
    }
}
