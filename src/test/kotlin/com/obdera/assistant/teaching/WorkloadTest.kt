/*
 * Drives the student's workload-entry forms end to end under Robolectric, checking each stored
 * result in the test server's store. Most tests log in as student1 through openForm, which opens
 * the work list, taps its add button and picks a form by its row in the type chooser. They then
 * fill the form through pickers and dialogs and submit it. The helpers chain screens in a fixed
 * order: next() takes the activity the last tap started, and receiveFrom hands a picker's result
 * back to the screen that opened it, so a picker must be tapped before its result is received.
 * Validation toasts are checked by submitting incomplete forms first, then completing them and
 * submitting again.
 */
package com.obdera.assistant.teaching

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.gson.JsonObject
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.work.AddDiseaseActivity
import com.obdera.assistant.ui.work.AddTeacherActivity
import com.obdera.assistant.ui.work.WorkListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkloadTest : AppTest() {

    /**
     * The test server's store, where each submitted form lands in a collection named for its kind.
     */
    private fun store() = TestServer.server.store()

    /** Student's work list → add → the kind at [row] of ChooseWorkTypeActivity: the form it opens. */
    private fun openForm(row: Int): Activity {
        loginAs("student1")
        val list = open(WorkListActivity::class.java)
        list.rightButton().performClick()
        val types = list.next<Activity>()
        // As the tests below use them, rows are 0 daily work, 1 clinical teaching, 2 reading, 3
        // case record and 4 management work.
        types.clickRow(R.id.lvList, row)
        return types.next()
    }

    /** Opens the picker behind [field], taps its row 0 and hands the result back. */
    private fun Activity.pick(field: Int, list: Int) {
        click(field)
        val picker = next<Activity>()
        // Only row 0 is ever chosen, so the value filled in is whatever the picker lists first.
        picker.clickRow(list, 0)
        receiveFrom(picker)
    }

    private fun Activity.pickRoomAndTeacher() {
        // The room picker's list is lvList and the teacher picker's is base_list; each picker
        // screen has its own list id.
        pick(R.id.tv_room, R.id.lvList)
        pick(R.id.tv_teacher, R.id.base_list)
    }

    /**
     * Writes the TextView directly instead of going through the date dialog, so the case form gets
     * a fixed date that the list search can later match.
     */
    private fun Activity.setText(id: Int, s: String) { findViewById<TextView>(id).text = s }

    /** Start and end date through their dialogs, each confirmed as offered. */
    private fun Activity.pickDates() {
        click(R.id.tv_start_date)
        dialog("start").click(R.id.tv_sure)
        click(R.id.tv_end_date)
        dialog("end").click(R.id.tv_sure)
        // Waits until the end date is written, because callers build expected values from it, such
        // as "<end> 00:00:00".
        idleUntil { text(R.id.tv_end_date).isNotEmpty() }
    }

    /**
     * The dialog tagged "tip" is the confirmation shown after 提交; its OK button sends the form.
     */
    private fun Activity.confirm(tag: String = "tip") = dialog(tag).click(R.id.tv_ok)

    /**
     * Formats the date with the default time zone, in the same yyyy-MM-dd form the wheels write
     * when they open at the current day.
     */
    private fun today() = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())

    /**
     * The tests read the first element of a collection as the record just submitted.
     */
    private fun last(coll: String): JsonObject = store().list(coll).first()

    /** J41: shift and date filled from the rotation, teacher → skill → communication entry → 提交 → stored. */
    @Test
    fun studentRecordsDailyWork() {
        // Counted beforehand so the assertion after submitting shows exactly one new record.
        val before = store().list("workloadlist").size
        val d1 = openForm(0)
        // The shift is filled in from the rotation asynchronously, so the test waits for it before
        // using the form.
        idleUntil { d1.text(R.id.tv_schedule) == "白班" }
        assertEquals("内科", d1.text(R.id.tv_room))
        d1.pick(R.id.tv_teacher, R.id.base_list)
        d1.click(R.id.tv_date)
        d1.dialog("range").click(R.id.tv_sure)
        // the wheels open at today, inside the rotation (2024-01-01 .. 2030-06-30)
        assertEquals(today(), d1.text(R.id.tv_date))
        d1.click(R.id.tv_next)
        val d2 = d1.next<Activity>()
        // The skill picker is opened from d2's right button; row 0 is ticked, then the picker's
        // own right button confirms the choice.
        d2.rightButton().performClick()
        val skills = d2.next<Activity>()
        skills.clickRow(R.id.lv_list, 0)
        skills.rightButton().performClick()
        d2.receiveFrom(skills)
        d2.click(R.id.tv_next_step2)
        val d3 = d2.next<Activity>()
        d3.pick(R.id.tv_type, R.id.rv_lesson)
        d3.click(R.id.tv_admNo)
        val sicker = d3.next<Activity>()
        sicker.clickRow(R.id.lv_list, 0)
        sicker.click(R.id.tv_next)
        d3.receiveFrom(sicker)
        // tv_add_action adds the communication entry to the form; tv_action then submits the whole
        // record.
        d3.click(R.id.tv_add_action)
        d3.click(R.id.tv_action)
        d3.confirm()
        awaitToast("提交成功")
        assertEquals(before + 1, store().list("workloadlist").size)
        val w = last("workloadlist")
        assertEquals("sh1", w.get("shiftId").asString)
        // Skill names and admission ids sit inside the record's nested data, so the whole JSON
        // text is searched.
        assertTrue(w.toString().contains("胸腔穿刺术"))
        assertTrue(w.toString().contains("adm1"))
    }

    /** J41 rule: the first step needs a teacher before 下一步. */
    @Test
    fun dailyWorkNeedsATeacher() {
        val d1 = openForm(0)
        idleUntil { d1.text(R.id.tv_schedule).isNotEmpty() }
        // No teacher has been picked, so 下一步 is refused with a toast.
        d1.click(R.id.tv_next)
        awaitToast("请选择带教老师")
    }

    /** J42: section, teacher, student type, count, dates → 提交 → stored. */
    @Test
    fun studentRecordsClinicalTeaching() {
        val f = openForm(1)
        f.pickRoomAndTeacher()
        f.pick(R.id.tv_type, R.id.lvList)
        // A count of 0 makes the first submit fail. The count is then retyped and the form
        // submitted again without re-picking.
        f.type(R.id.et_count, "0")
        f.pickDates()
        f.click(R.id.tv_action)
        awaitToast("带教人数不能为0")
        f.type(R.id.et_count, "3")
        f.click(R.id.tv_action)
        f.confirm()
        awaitToast("提交成功")
        // The stored end date is the shown date with " 00:00:00" appended, e.g. 2024-03-01 becomes
        // "2024-03-01 00:00:00".
        assertTrue(last("workloadteaching").toString().contains(f.text(R.id.tv_end_date) + " 00:00:00"))
    }

    /** J43: literature reading, each text field checked in turn → 提交 → stored. */
    @Test
    fun studentRecordsReading() {
        val f = openForm(2)
        f.pickRoomAndTeacher()
        f.type(R.id.et_name, "内科学")
        f.type(R.id.et_editor, "葛均波")
        // Name and editor are filled but the publisher is empty, so submitting stops at the
        // publisher toast.
        f.click(R.id.tv_action)
        awaitToast("请填写出版社")
        f.type(R.id.et_publish, "人民卫生出版社")
        f.type(R.id.et_note, "受益匪浅")
        f.click(R.id.tv_action)
        f.confirm()
        awaitToast("提交成功")
        assertTrue(last("workloadreading").toString().contains("人民卫生出版社"))
    }

    /** J44: section, teacher, date → patient and history → remark → 提交 → stored; opened from the list. */
    @Test
    fun studentWritesACaseRecord() {
        val f = openForm(3)
        f.pickRoomAndTeacher()
        f.setText(R.id.tv_date, "2024-03-01")
        f.click(R.id.tv_next)
        val p2 = f.next<Activity>()
        // 下一步 without a patient is refused.
        p2.click(R.id.tv_next)
        awaitToast("请选择病人")
        p2.click(R.id.tv_sick)
        val sicker = p2.next<Activity>()
        sicker.clickRow(R.id.lv_list, 0)
        sicker.click(R.id.tv_next)
        p2.receiveFrom(sicker)
        assertEquals("病人甲", p2.text(R.id.tv_sick))
        // The 主诉 checkbox is ticked before its text is typed; that text is what the stored case is
        // searched for.
        p2.click(R.id.cb_main)
        p2.type(R.id.et_main, "咳嗽三天")
        p2.click(R.id.tv_next)
        val p3 = p2.next<Activity>()
        p3.type(R.id.et_remark, "无")
        p3.click(R.id.tv_action)
        p3.confirm()
        awaitToast("提交成功")
        assertTrue(last("inpatientcase").toString().contains("咳嗽三天"))

        // J47: the record opens from the list with its admission number and patient
        val list = open(WorkListActivity::class.java)
        list.findViewById<android.widget.CheckBox>(R.id.cb_type).isChecked = true
        // Row 3 of the type filter selects 书写病历. The wait needs both that label and the fixed date
        // to show.
        list.clickRow(R.id.lv_filter, 3)
        idleUntil { list.rowTexts(R.id.lv_list).containsAll(listOf("书写病历", "2024-03-01")) }
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<Activity>()
        // A001, 病人甲 and 男 are the data of the patient picked at row 0 above.
        assertEquals(listOf("A001", "病人甲", "男"), listOf(R.id.tv_num, R.id.tv_name, R.id.tv_sex).map { detail.text(it) })
    }

    /** J45: section, teacher, dates, work type → 提交 → stored. */
    @Test
    fun studentRecordsManagementWork() {
        val f = openForm(4)
        f.pickRoomAndTeacher()
        f.pickDates()
        // Submitting without a work type is refused first.
        f.click(R.id.tv_action)
        awaitToast("请选择承担工作")
        f.pick(R.id.tv_work, R.id.lvList)
        f.click(R.id.tv_action)
        f.confirm()
        awaitToast("提交成功")
        assertEquals(f.text(R.id.tv_start_date) + " 00:00:00", last("workloadmanagement").get("startDate").asString)
    }

    /** J46: patient picker → 添加 → gender, illness, name, admission no. → 保存 → listed in the picker, which hands back its admission. */
    @Test
    fun studentRegistersAPatient() {
        val f = openForm(3)
        f.pickRoomAndTeacher()
        f.setText(R.id.tv_date, "2024-03-01")
        f.click(R.id.tv_next)
        val p2 = f.next<Activity>()
        p2.click(R.id.tv_sick)
        val sicker = p2.next<Activity>()
        sicker.rightButton().performClick()
        val add = sicker.next<Activity>()
        add.type(R.id.et_name, "病人乙")
        // With only the name filled, submitting is refused with the 病历号 toast.
        add.click(R.id.tv_action)
        awaitToast("请填写病历号")
        add.pick(R.id.tv_gender, R.id.rv_lesson)
        add.click(R.id.tv_illness)
        val illness = add.next<Activity>()
        illness.clickRow(R.id.lv_list, 0)
        illness.click(R.id.tv_next)
        add.receiveFrom(illness)
        add.type(R.id.et_admNo, "A002")
        add.click(R.id.tv_apply_date)
        add.dialog("range").click(R.id.tv_sure)
        assertEquals(today(), add.text(R.id.tv_apply_date))
        add.click(R.id.tv_action)
        add.confirm("tip")
        awaitToast("提交成功")
        assertTrue(store().list("patients").toString().contains("病人乙"))
        // Handing the add screen's result back makes the picker list the new patient, which the
        // test waits for.
        sicker.receiveFrom(add)
        idleUntil { sicker.rowTexts(R.id.lv_list).contains("病人乙") }
        sicker.clickRow(R.id.lv_list, 0)
        sicker.click(R.id.tv_next)
        p2.receiveFrom(sicker)
        assertEquals("病人乙", p2.text(R.id.tv_sick))
        // The picker's "id" extra must equal the id of the first stored admission, the one created
        // with the patient.
        assertEquals(store().list("admissions").first().get("id").asString, sicker.intent.getStringExtra("id"))
    }

    /** J46 (no caller in the app): a disease entry and an outside teacher, each checked then stored. */
    @Test
    fun diseaseAndOutsideTeacherEntries() {
        // These screens are opened directly, since no app screen starts them.
        loginAs("student1")
        val d = open(AddDiseaseActivity::class.java)
        d.type(R.id.et_name, "支气管哮喘")
        d.click(R.id.tv_action)
        awaitToast("请填写编码")
        d.type(R.id.et_code, "J45")
        d.type(R.id.et_icd_name, "哮喘")
        d.type(R.id.et_icd_code, "J45.9")
        d.click(R.id.tv_action)
        d.confirm()
        awaitToast("提交成功")
        assertTrue(store().list("diseases").toString().contains("支气管哮喘"))
        val t = open(AddTeacherActivity::class.java)
        t.type(R.id.et_name, "院外李老师")
        t.type(R.id.et_code, "13800000000")
        t.click(R.id.tv_action)
        t.confirm()
        // This screen shows no toast the test waits for, so it polls the store for the new teacher
        // instead.
        idleUntil { store().list("concertteacher").toString().contains("院外李老师") }
    }
}
