/*
 * Runs the stop-training flow through its screens. In the first test the student fills the apply
 * form step by step, so the start-date and reason toasts appear in turn; then an approver is
 * picked and the stored pause record is checked. In the second test a request is seeded over HTTP
 * as student2, and a director searches for it and approves it. Records are found by their reason
 * text, so each test writes a different reason.
 */
package com.obdera.assistant.tutor

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.mine.StopStudyActivity
import com.obdera.assistant.ui.mine.StopStudyCheckActivity
import com.obdera.assistant.ui.mine.StopStudyDetailActivity
import com.obdera.assistant.ui.mine.TrainPauseActivity
import com.obdera.assistant.ui.work.ChooseHeadmanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopStudyTest : AppTest() {

    /**
     * Finds a pause record by its reason text, and first throws if no stored record has that
     * reason.
     */
    private fun pause(reason: String) = store().list("trainpause").first { it["reason"].asString == reason }

    /** J63: the student applies to stop training with dates, approver and reason; the request is listed. */
    @Test
    fun studentAppliesToStopTraining() {
        loginAs("student1")
        val list = start(TrainPauseActivity::class.java, Intent().putExtra("title", "暂停培训"))
        // Waits for the list to load before its action button is clicked.
        list.waitFor("申请")
        list.click(R.id.tv_action)
        val apply = list.next(StopStudyActivity::class.java)
        apply.click(R.id.tv_action)
        // On a blank form the start date is the first field checked.
        assertEquals("请选择开始日期", toast())
        apply.enter(R.id.tv_start_date, "2025-03-01")
        apply.enter(R.id.tv_end_date, "2025-06-01")
        apply.click(R.id.tv_action)
        // Once both dates are set, the reason is the next missing field reported.
        assertEquals("请填写原因", toast())
        apply.enter(R.id.et_reason, "病假休养")
        apply.click(R.id.tv_teacher)
        // The approver comes from a picker, and the stored medicalTeamLeaderId tch1 checked below
        // comes from this pick once receive hands it back.
        val heads = apply.next(ChooseHeadmanActivity::class.java)
        heads.waitFor("王老师")
        heads.click("王老师")
        apply.receive(heads)
        apply.click(R.id.tv_action)
        // Submitting asks for confirmation in a dialog that uses the default tv_ok button.
        apply.confirm()
        waitToast("提交成功")
        list.receive(apply)
        // Lays the list out on each pass and stops as soon as its apply button is hidden or any
        // pause record is stored.
        idleUntil { list.layout(); list.findViewById<android.view.View>(R.id.tv_action).visibility != android.view.View.VISIBLE || store().list("trainpause").isNotEmpty() }
        val p = pause("病假休养")
        assertEquals(11, p["status"].asInt)
        assertEquals("tch1", p["medicalTeamLeaderId"].asString)
        // The typed date is stored with a midnight time added: 2025-03-01 becomes 2025-03-01
        // 00:00:00.
        assertEquals("2025-03-01 00:00:00", p["startDate"].asString)
    }

    /** J64: the section director finds the request by the student's name and agrees; a refusal needs a reason. */
    @Test
    fun directorApprovesStopTraining() {
        loginAs("student2")
        // Seeds a request as student2 with tch1 as approver and an empty last argument, and pause
        // later finds it by its reason, 外出进修.
        HttpManager.stopStudy("2025-04-01", "2025-05-01", "tch1", "外出进修", "").blockingFirst()
        loginAs("director1")
        val list = start(StopStudyCheckActivity::class.java, Intent().putExtra("title", "暂停培训审批"))
        // The search fills the box and fires the keyboard's search action, which filters the list
        // before the row is clicked.
        list.search(R.id.et_search, "李四")
        list.waitFor("李四")
        list.click("李四")
        val detail = list.next(StopStudyDetailActivity::class.java)
        detail.click(R.id.tv_refuse)
        // A refusal without a reason only toasts, and the test then agrees on the same detail
        // screen.
        assertEquals("请填写拒绝原因", toast())
        detail.click(R.id.tv_agree)
        detail.confirm()
        waitToast("审批成功！")
        // After approval the seeded request's status is expected to be 2.
        assertEquals(2, pause("外出进修")["status"].asInt)
    }
}
