/*
 * Tests the supervision workflow against the test server's store. An administrator fills the
 * add-notice form, drives nested choosers for type and section, confirms and then publishes, and
 * the test checks the stored plan and its per-section rows. The form's checks are walked in the
 * order the screen applies them. A director gets a seeded published plan row, arranges the visit
 * with a time, a teacher found by search and an address, and the row changes state on the server
 * and on screen.
 */
package com.obdera.assistant.message

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.AddSuperviseActivity
import com.obdera.assistant.ui.mine.ChooseSectionActivity
import com.obdera.assistant.ui.mine.SuperviseDetailActivity
import com.obdera.assistant.ui.mine.SuperviseNoticeActivity
import com.obdera.assistant.ui.mine.SuperviseScheduleActivity
import com.obdera.assistant.ui.mine.SuperviseScheduleDetailActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuperviseTest : AppTest() {

    private val store get() = TestServer.server.store()

    /**
     * First stored plan with that name, or null when none matches.
     */
    private fun plan(name: String) = store.list("superviseplan").firstOrNull { it.get("name")?.asString == name }

    @Test
    fun adminAddsANoticeForASectionAndPublishesIt() {
        loginAs("admin1")
        val notices = Robolectric.buildActivity(SuperviseNoticeActivity::class.java).setup().get()
        notices.clickText("添加")
        // The add screen is started for a result; choose runs the whole form inside it and passes
        // its result back to the notice list.
        choose(notices, AddSuperviseActivity::class.java) { add ->
            idleUntil { add.findViewById<EditText>(R.id.et_name) != null }
            add.findViewById<EditText>(R.id.et_name).setText("春季督导")
            add.findViewById<TextView>(R.id.tv_type).performClick()
            // A nested choose: the type chooser is started for a result by the add screen, not by
            // the notice list.
            choose(add, ChooseCommonTypeActivity::class.java) { types ->
                idleUntil { "教学查房督导" in types.texts() }
                types.clickText("教学查房督导")
            }
            // what ChooseDateTimeDialog hands back, as the screen writes it
            add.findViewById<TextView>(R.id.tv_start_time).text = "2025-06-01 08:30"
            add.findViewById<TextView>(R.id.tv_end_time).text = "2025-06-02 17:00"
            add.findViewById<TextView>(R.id.tv_section).performClick()
            choose(add, ChooseSectionActivity::class.java) { sections ->
                idleUntil { "内科" in sections.texts() }
                sections.clickText("内科")
                sections.clickText("确定")
            }
            add.findViewById<EditText>(R.id.et_remark).setText("带好评分表")
            add.findViewById<TextView>(R.id.tv_action).performClick()
            // The save goes through a confirmation dialog tagged commit.
            add.confirm("commit")
            // The screen finishes once the save succeeds; the toast is checked after that.
            idleUntil { add.isFinishing }
            assertEquals("添加成功", toast())
        }
        val saved = plan("春季督导")!!
        assertEquals("d_SupervisionType_1", saved.get("typeId").asString)
        // The minute-precision time typed on screen is stored with seconds added.
        assertEquals("2025-06-01 08:30:00", saved.get("startDate").asString)
        // Each chosen section becomes one list row linked to the plan by planId.
        val rows = store.list("superviseplanlist").filter { it.get("planId").asString == saved.get("id").asString }
        assertEquals(listOf("内科"), rows.map { it.get("sectionName").asString })

        // Waits for the notice list to show the new plan after the add screen's result comes back.
        idleUntil { "春季督导" in notices.texts() }
        notices.clickText("春季督导")
        val detail = next(notices, SuperviseDetailActivity::class.java)
        idleUntil { "内科" in detail.rows(R.id.rv_list) }
        detail.findViewById<TextView>(R.id.tv_action).performClick()
        // Publishing is confirmed through a dialog tagged pub.
        detail.confirm("pub")
        idleUntil { toast() == "发布成功" }
        // saved is the store's own object, so the status the server sets on publishing is visible
        // here.
        assertEquals(1, saved.get("status").asInt)
    }

    @Test
    fun aNoticeNeedsANameATypeTimesAndASection() {
        loginAs("admin1")
        val add = Robolectric.buildActivity(AddSuperviseActivity::class.java).setup().get()
        idleUntil { add.findViewById<EditText>(R.id.et_name) != null }
        val submit = add.findViewById<TextView>(R.id.tv_action)
        submit.performClick()
        assertEquals("请填写名称", toast())
        add.findViewById<EditText>(R.id.et_name).setText("秋季督导")
        submit.performClick()
        assertEquals("请选择督导类型", toast())
        add.findViewById<TextView>(R.id.tv_end_time).performClick()
        assertEquals("请先选择开始时间", toast())
        // Failed validation never opens the confirmation dialog.
        assertNull(add.supportFragmentManager.findFragmentByTag("commit"))

        add.findViewById<TextView>(R.id.tv_section).performClick()
        choose(add, ChooseSectionActivity::class.java) { sections ->
            idleUntil { "内科" in sections.texts() }
            // Confirming the section chooser with nothing ticked is refused with a toast.
            sections.clickText("确定")
            assertEquals("请至少选择一个科室", toast())
        }
    }

    @Test
    fun directorArrangesAVisitToHisSection() {
        // Seeds a published plan (status 1) whose row is still unarranged (status 0).
        val plan = JsonObject().apply {
            addProperty("id", "sp_arr"); addProperty("name", "教学查房专项"); addProperty("typeId", "d_SupervisionType_1")
            addProperty("startDate", "2025-07-01 08:00:00"); addProperty("endDate", "2025-07-09 18:00:00")
            addProperty("remark", "请提前准备"); addProperty("status", 1)
        }
        val row = JsonObject().apply {
            addProperty("id", "spl_arr"); addProperty("planId", "sp_arr"); addProperty("name", "教学查房专项")
            addProperty("typeName", "教学查房督导"); addProperty("indexName", "病例讨论"); addProperty("sectionId", "sec1")
            addProperty("sectionName", "内科"); addProperty("status", 0)
        }
        store.list("superviseplan").add(plan)
        // Added at the front so the seeded row is first in the director's list.
        store.list("superviseplanlist").add(0, row)
        loginAs("director1")
        val list = Robolectric.buildActivity(SuperviseScheduleActivity::class.java).setup().get()
        idleUntil { "病例讨论" in list.texts() }
        list.clickText("病例讨论")
        // Tapping the row starts the detail screen for a result.
        val started = shadowOf(list).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(SuperviseScheduleDetailActivity::class.java, started.intent).setup().get()
        idleUntil { "请提前准备" in detail.texts() }
        val action = detail.findViewById<TextView>(R.id.tv_action)
        assertEquals("安排督导", action.text.toString())
        action.performClick()
        // Arranging checks the time before the responsible teacher.
        assertEquals("请选择安排时间", toast())
        detail.findViewById<TextView>(R.id.tv_time).text = "2025-07-03 09:00"
        action.performClick()
        assertEquals("请选择负责人", toast())
        detail.findViewById<TextView>(R.id.tv_response).performClick()
        choose(detail, ChooseTeacherActivity::class.java) { teachers ->
            // the section's staff come first in a list that shows one row: look the name up as a user would
            idleUntil { "王老师" in teachers.rows(R.id.base_list) }
            // The search box comes from the shared UI library, so its id lives in that library's R
            // class.
            val search = teachers.findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
            shadowOf(teachers).setCurrentFocus(search) // the user taps into the search box
            search.setText("王")
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idleUntil { teachers.texts().contains("王老师") }
            teachers.clickText("王老师")
        }
        detail.findViewById<EditText>(R.id.et_address).setText("内科示教室")
        action.performClick()
        detail.confirm("commit")
        idleUntil { toast() == "提交成功" }
        // row is the store's object, so the server's update shows up directly: status 1, the
        // address, and the time with seconds added.
        assertEquals(1, row.get("status").asInt)
        assertEquals("内科示教室", row.get("acceptAddress").asString)
        assertEquals("2025-07-03 09:00:00", row.get("acceptDate").asString)
        assertEquals("待确认", detail.findViewById<TextView>(R.id.tv_state).text.toString())
    }
}
