package com.obdera.assistant.teaching

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Communication
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.texts
import com.obdera.assistant.ui.work.WorkListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkRecordsTest : AppTest() {

    private fun store() = TestServer.server.store()

    /** A reading record of student1's, sent as AddReadActivity sends it. */
    private fun readingOfStudent1(book: String): String {
        loginAs("student1")
        return HttpManager.commitRead("ts1", "sec1", "葛均波", "人民卫生出版社", "心得", "tch1", book).blockingFirst().data!!
    }

    /** A daily record of student1's, sent as AddDailyWork3Activity sends it. */
    private fun dailyOfStudent1(): String {
        loginAs("student1")
        val skill = Skill(skillId = "ci1", skillName = "胸腔穿刺术")
        HttpManager.commitWork(false, 0.0, "", "ts1", "sec1", "sh1", "tch1", "2024-03-01 00:00:00",
            arrayListOf(skill), arrayListOf<Communication>()).blockingFirst()
        return store().list("workloadlist").first().get("id").asString
    }

    private fun record(coll: String, id: String) = store().list(coll).first { it.get("id").asString == id }

    /** J47: the student's list filtered to 阅读文献 and to a section → row → detail with its flow. */
    @Test
    fun studentFiltersHisRecordsAndOpensOne() {
        readingOfStudent1("内科学")
        val list = open(WorkListActivity::class.java, Intent().putExtra("title", "工作量报告"))
        list.findViewById<CheckBox>(R.id.cb_type).isChecked = true
        list.clickRow(R.id.lv_filter, 2)
        list.findViewById<CheckBox>(R.id.cb_room).isChecked = true
        val rooms = list.next<Activity>()
        rooms.clickRow(R.id.lv_list, 0)
        list.receiveFrom(rooms)
        assertEquals("内科", list.text(R.id.cb_room))
        idleUntil { list.rowTexts(R.id.lv_list).contains("阅读文献") }
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<Activity>()
        assertEquals("人民卫生出版社", detail.text(R.id.tv_publish))
        idleUntil { detail.findViewById<LinearLayout>(R.id.ll_progress).childCount > 0 }
    }

    /** J47: a daily record opens WorkDetailActivity with its shift and operations. */
    @Test
    fun studentOpensADailyRecord() {
        dailyOfStudent1()
        val list = open(WorkListActivity::class.java)
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<Activity>()
        assertEquals("白班", detail.text(R.id.tv_shift))
        assertTrue(detail.text(R.id.tv_operation).contains("胸腔穿刺术"))
    }

    /** J47: the time filter asks for both dates before it filters the list, then lists the records of the range. */
    @Test
    fun timeFilterNeedsBothDates() {
        dailyOfStudent1()   // worked on 2024-03-01
        val list = open(WorkListActivity::class.java)
        list.findViewById<CheckBox>(R.id.cb_time).isChecked = true
        list.click(R.id.tv_action)
        awaitToast("请选择开始时间")
        list.click(R.id.tv_end_time)
        idleUntil { ShadowToast.shownToastCount() == 2 }
        idleUntil { list.rowTexts(R.id.lv_list).contains("2024-03-01") }
        // as the two date dialogs write them: the start yyyy-MM-dd, the end yyyy年MM月dd日
        for ((start, end, shown) in listOf(Triple("2024-03-02", "2024年03月31日", false), Triple("2024-02-01", "2024年03月01日", true))) {
            list.type(R.id.tv_start_time, start)
            list.type(R.id.tv_end_time, end)
            list.click(R.id.tv_action)
            idleUntil { list.rowTexts(R.id.lv_list).contains("2024-03-01") == shown }
        }
    }

    /** J48: the teacher's audit list → pending daily record → 同意 → approved; a refusal needs a reason. */
    @Test
    fun teacherApprovesADailyRecord() {
        val id = dailyOfStudent1()
        loginAs("teacher1")
        val list = open(WorkListActivity::class.java, Intent().putExtra("title", "工作量审核"))
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<Activity>()
        detail.click(R.id.tv_refuse)
        awaitToast("请填写拒绝原因")
        detail.click(R.id.tv_agree)
        detail.dialog("agree").click(R.id.tv_ok)
        awaitToast("审批成功！")
        assertEquals(2, record("workloadlist", id).get("status").asInt)
    }

    /** J48: a reading record refused with a reason through ReadingDetailActivity. */
    @Test
    fun teacherRefusesAReadingRecord() {
        val id = readingOfStudent1("外科学")
        loginAs("teacher1")
        val list = open(WorkListActivity::class.java, Intent().putExtra("title", "工作量审核"))
        list.findViewById<CheckBox>(R.id.cb_type).isChecked = true
        list.clickRow(R.id.lv_filter, 2)
        idleUntil { list.rowTexts(R.id.lv_list).contains("阅读文献") }
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<Activity>()
        detail.type(R.id.et_reason, "心得过短")
        detail.click(R.id.tv_refuse)
        detail.dialog("refuse").click(R.id.tv_ok)
        awaitToast("审批成功！")
        assertEquals(1, record("workloadreading", id).get("status").asInt)
    }
}
