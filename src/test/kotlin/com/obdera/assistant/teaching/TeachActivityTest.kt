/*
 * Runs the teaching-activity screens end to end, as teacher1 and student1, through the shared
 * helpers. open builds a screen, next builds whatever a screen started from a parcelled copy of
 * its intent, and receiveFrom returns a picker's result. Most tests copy the stored ta1 record
 * with a new id and status and insert it first, so row 0 of the list is the seeded activity. The
 * detail's buttons move the status from 0 to 1 and then 2, and 结束 makes it 3. QR screens are
 * checked by decoding their bitmap with ZXing and then Base64-decoding the text into JSON.
 */
package com.obdera.assistant.teaching

import android.content.Intent
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.google.gson.JsonObject
import com.obdera.assistant.ui.mine.ActivityDetailActivity
import com.obdera.assistant.ui.mine.ActivityJoinDetailActivity
import com.obdera.assistant.ui.mine.AddActivityActivity
import com.obdera.assistant.ui.mine.ChoosedStudentActivity
import com.obdera.assistant.ui.mine.EditActivityActivity
import com.obdera.assistant.ui.mine.QRCodeActivity
import com.obdera.assistant.ui.mine.ScanActivity
import com.obdera.assistant.ui.mine.SignDetailActivity
import com.obdera.assistant.ui.mine.TeachActivityActivity
import com.obdera.assistant.ui.work.ChooseStaffActivity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * There is no TALL qualifier here. rows() measures each RecyclerView at a fixed 1080×6000 size
 * instead.
 */
@RunWith(RobolectricTestRunner::class)
class TeachActivityTest : AppTest() {

    /**
     * The store is fetched on each call, so every read sees the server's current lists.
     */
    private fun store() = TestServer.server.store()

    /** J38: menu TeachActivity → 添加 → speaker, form, a student, a file → 提交 → confirmed → stored; its detail shows both. */
    @Test
    fun teacherCreatesAnActivityWithSpeakerFormAndStudent() {
        loginAs("teacher1")
        // The count before the test lets the assert show exactly one activity was added.
        val before = store().list("teachactivity").size
        val list = open(TeachActivityActivity::class.java, Intent().putExtra("title", "教学活动"))
        list.rightButton().performClick()
        // The title bar's first right button opens AddActivityActivity.
        val add = list.next<AddActivityActivity>()

        add.type(R.id.et_theme, "心电图判读")
        add.click(R.id.tv_teacher)
        // The speaker picker's class is not pinned down. Row 0 of base_list is chosen and
        // returned.
        val speaker = add.next<android.app.Activity>()
        speaker.clickRow(R.id.base_list, 0)
        add.receiveFrom(speaker)
        add.type(R.id.et_position, "示教室")
        // The start date and start time share the "start" dialog tag. Each pass waits for its
        // field to fill before the next click, so the tag lookup finds the right dialog.
        for ((field, tag) in listOf(R.id.tv_start_date to "start", R.id.tv_start_time to "start", R.id.tv_end_time to "end")) {
            add.click(field)
            add.dialog(tag).click(R.id.tv_sure)
            idleUntil { add.text(field).isNotEmpty() }
        }
        // The form picker returns row 0 of its lvList.
        add.click(R.id.tv_form)
        val form = add.next<android.app.Activity>()
        form.clickRow(R.id.lvList, 0)
        add.receiveFrom(form)
        add.click(R.id.tv_student)
        // Pressing OK on the role dialog with its default role opens the student picker.
        add.dialog("role").click(R.id.tv_ok)
        val students = add.next<android.app.Activity>()
        students.clickRow(R.id.lv_list, 0)
        students.rightButton().performClick()
        add.receiveFrom(students)
        // The counter shows the number of people chosen, so one student gives 1人.
        assertEquals("1人", add.text(R.id.tv_student))
        // and a teacher: the role dialog's 老师 opens the teacher picker
        add.click(R.id.tv_student)
        // Row 1 of the role dialog's list is chosen before OK.
        add.dialog("role").apply { requireView().clickRow(R.id.lv_list, 1); click(R.id.tv_ok) }
        val teachers = add.next<android.app.Activity>()
        teachers.clickRow(R.id.lv_list, 0)
        teachers.rightButton().performClick()
        add.receiveFrom(teachers)
        // The chosen teacher adds to the same counter, so it reads 2人.
        assertEquals("2人", add.text(R.id.tv_student))
        add.type(R.id.et_content, "十二导联")
        // A 200-byte file is written in the cache dir. The file picker is skipped by answering its
        // request directly with a "path" extra.
        val pic = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "讲义.pdf").apply { writeBytes(ByteArray(200)) }
        add.click(R.id.tv_file)
        org.robolectric.Shadows.shadowOf(add).receiveResult(org.robolectric.Shadows.shadowOf(add).nextStartedActivity,
            android.app.Activity.RESULT_OK, Intent().putExtra("path", pic.path))
        // One child in ll_file means the file was attached.
        idleUntil { add.findViewById<android.widget.LinearLayout>(R.id.ll_file).childCount == 1 }

        add.click(R.id.tv_action)
        add.dialog("commit").click(R.id.tv_ok)
        awaitToast("提交成功")

        val saved = store().list("teachactivity")
        assertEquals(before + 1, saved.size)
        // saved.first() is expected to be the new activity, so new entries sit at the head of the
        // list.
        assertEquals("心电图判读", saved.first().get("subject").asString)
        // Exactly one activityteachers row belongs to the new activity.
        val teacher = store().list("activityteachers").single { it.get("activityId").asString == saved.first().get("id").asString }
        assertTrue(teacher.get("teacherName").asString.isNotEmpty())
        idleUntil { add.isFinishing }
        // The new activity is on top of the list, so topDetail opens it.
        val detail = topDetail()
        // The member field shows the student picked, 张三.
        idleUntil { detail.text(R.id.et_member) == "张三" }
        idleUntil { detail.findViewById<android.widget.LinearLayout>(R.id.ll_file).texts() == listOf("讲义.pdf") }
    }

    /** J38 rule: the form is checked field by field; a missing speaker stops the submit with its toast. */
    @Test
    fun addActivityNeedsThemeThenSpeaker() {
        loginAs("teacher1")
        val add = open(AddActivityActivity::class.java)
        // An empty submit fails on the theme first. With the theme set, the next failure is the
        // missing speaker.
        add.click(R.id.tv_action)
        awaitToast("请输入活动主题")
        add.type(R.id.et_theme, "心电图判读")
        add.click(R.id.tv_action)
        awaitToast("请选择主讲人")
    }

    /**
     * Reads the stored status of activity id. It throws if no record has that id.
     */
    private fun status(id: String) = store().list("teachactivity").first { it.get("id").asString == id }.get("status").asInt

    /** A draft activity of teacher1's, on top of the list. */
    private fun seedActivity(id: String, status: Int) {
        // Copying ta1 leaves the seed record untouched. add(0, …) puts the copy at list position
        // 0.
        val a = store().list("teachactivity").first { it.get("id").asString == "ta1" }.deepCopy()
        a.addProperty("id", id)
        a.addProperty("status", status)
        store().list("teachactivity").add(0, a)
    }

    /** The text a QR code screen shows, read back from its bitmap. */
    private fun QRCodeActivity.scanned(): String {
        val iv = findViewById<ImageView>(R.id.iv_code)
        // The code bitmap is set only after the looper runs, so it is awaited.
        idleUntil { iv.drawable is BitmapDrawable }
        val bmp = (iv.drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, in rows of bmp.width.
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // QRCodeReader.decode throws if it finds no code, so a blank or unreadable image fails the
        // test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    /** J39: list row → 发布 → 开始 → check-in QR, participation → 结束; each step stored. */
    @Test
    fun teacherPublishesStartsShowsQrAndEndsAnActivity() {
        loginAs("teacher1")
        seedActivity("ta-run", 0)
        val list = open(TeachActivityActivity::class.java, Intent().putExtra("title", "教学活动"))
        // The first pass expects the button to read 发布 and leaves status 1 and 已发布. The second
        // pass leaves status 2 and 开展中. Both passes show the 发布成功 toast.
        for ((label, after, code) in listOf(Triple("发布", "已发布", 1), Triple(null, "开展中", 2))) {
            list.clickRow(R.id.lv_list, 0)
            val detail = list.next<ActivityDetailActivity>()
            if (label != null) assertEquals(label, detail.text(R.id.tv_begin))
            detail.click(R.id.tv_begin)
            idleUntil { detail.isFinishing }
            awaitToast("发布成功")
            assertEquals(code, status("ta-run"))
            list.receiveFrom(detail)
            // After receiveFrom the list reloads, and row 0 is awaited until it shows the new
            // status label.
            idleUntil { list.window.decorView.rows(R.id.lv_list).findViewHolderForAdapterPosition(0)!!.itemView.texts().contains(after) }
        }
        assertEquals(2, status("ta-run"))
        list.clickRow(R.id.lv_list, 0)
        val running = list.next<ActivityDetailActivity>()
        // The finish button shows once the running activity's detail has loaded.
        idleUntil { running.findViewById<android.view.View>(R.id.tv_finish).isShown }
        running.click(R.id.tv_code_sign)
        // Base64 flag 0 is DEFAULT. The decoded text is the code's JSON, carrying id, type and
        // action.
        val code = String(android.util.Base64.decode(running.next<QRCodeActivity>().scanned(), 0))
        val json = com.google.gson.JsonParser.parseString(code).asJsonObject
        assertEquals("ta-run", json.get("id").asString)
        assertEquals("TeachActivity", json.get("type").asString)
        assertEquals("checkIn", json.get("action").asString)
        running.click(R.id.tv_join_detail)
        // The participation screen opens from the running detail.
        running.next<ActivityJoinDetailActivity>()
        running.click(R.id.tv_finish)
        // 结束 sets the stored status to 3.
        idleUntil { status("ta-run") == 3 }
    }

    /** J40: the teacher's check-in code, scanned by a named participant → 签到 on his member row; after 签退 → alert. */
    @Test
    fun studentChecksInAndOutByScanningTheCode() {
        loginAs("teacher1")
        seedActivity("ta-scan", 2)
        // Both codes are made as teacher1, from the QR screen's own extras, before the login
        // changes.
        val codes = listOf("checkIn", "checkOut").map {
            open(QRCodeActivity::class.java, Intent().putExtra("id", "ta-scan").putExtra("action", it)
                .putExtra("type", "TeachActivity")).scanned()
        }

        // student1 named as a participant beforehand: his member row has no check-in yet
        com.obdera.assistant.network.HttpManager.createJoinMemberList(listOf(
            com.obdera.assistant.network.entity.CheckIn(activityId = "ta-scan", staffId = "s1"))).blockingFirst()

        loginAs("student1")
        // For each code, the scan opens the detail with the step's label on tv_begin. Tapping it
        // toasts the step plus 成功.
        for ((code, step) in codes.zip(listOf("签到", "签退"))) {
            val scan = open(ScanActivity::class.java, Intent().putExtra("title", "扫一扫"))
            QRCodeView.deliverScanResult(code)
            idleUntil { org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivity() != null }
            val detail = scan.next<ActivityDetailActivity>()
            assertEquals(step, detail.text(R.id.tv_begin))
            detail.click(R.id.tv_begin)
            awaitToast(step + "成功")
        }
        // Check-in and check-out update the member row already named, so exactly one row exists
        // for ta-scan.
        assertEquals(1, store().list("activitymember").count { it.get("activityId").asString == "ta-scan" })

        val scan = open(ScanActivity::class.java, Intent().putExtra("title", "扫一扫"))
        // Scanning the check-out code again after checking out shows the "alert" dialog instead of
        // a detail.
        QRCodeView.deliverScanResult(codes[1])
        scan.dialog("alert")
        // The same scanner then rejects text that is not a code, with the recognition toast.
        QRCodeView.deliverScanResult("not a code")
        awaitToast("识别失败，请重新扫描")
    }

    /** J39 edit: detail → 编辑 → new theme/place/speaker, a student added in 参与学员 → 提交 → stored; the list's detail shows it. */
    @Test
    fun teacherEditsAnActivityFromItsDetail() {
        loginAs("teacher1")
        seedActivity("ta-edit", 1)
        val list = open(TeachActivityActivity::class.java, Intent().putExtra("title", "教学活动"))
        list.clickRow(R.id.lv_list, 0)
        val detail = list.next<ActivityDetailActivity>()
        // For this published activity (status 1), the detail's right button reads 编辑.
        assertEquals("编辑", detail.rightButton().text.toString())
        detail.rightButton().performClick()
        val edit = detail.next<EditActivityActivity>()
        // The edit form starts filled from the copied ta1 record.
        assertEquals("内科入科教育", edit.text(R.id.et_theme))
        edit.type(R.id.et_theme, "心肺复苏演练")
        edit.type(R.id.et_position, "技能中心")
        edit.click(R.id.tv_teacher)
        val speaker = edit.next<android.app.Activity>()
        speaker.clickRow(R.id.base_list, 0)
        edit.receiveFrom(speaker)
        // The newly picked speaker differs from the original 王老师. The name is kept to check the
        // stored record and the detail later.
        val name = edit.text(R.id.tv_teacher).also { assertNotEquals("王老师", it) }

        edit.click(R.id.tv_student)
        edit.dialog("role").click(R.id.tv_ok)
        // The role dialog's default OK opens ChoosedStudentActivity. Its right button opens a
        // staff picker whose row 0 is returned.
        val members = edit.next<ChoosedStudentActivity>()
        members.rightButton().performClick()
        val staff = members.next<android.app.Activity>()
        staff.clickRow(R.id.lv_list, 0)
        staff.rightButton().performClick()
        members.receiveFrom(staff)
        idleUntil { members.rowTexts(R.id.lv_list).contains("张三") }
        // The added member is stored as soon as it is picked, before the edit is submitted, with
        // staffId s1.
        assertEquals("s1", store().list("activitymember").single { it.get("activityId").asString == "ta-edit" }.get("staffId").asString)
        edit.receiveFrom(members)
        assertEquals("1人", edit.text(R.id.tv_student))

        // 参与老师: the same screen in teacher mode (as the role dialog opens it) offers the teachers by staff id
        val teachers = open(ChoosedStudentActivity::class.java, Intent().putExtra("type", "1").putExtra("id", "ta-edit"))
        teachers.rightButton().performClick()
        val staffs = teachers.next<ChooseStaffActivity>()
        idleUntil { staffs.datas.any { it.name == "王老师" } }
        // The row index is looked up in the picker's datas, because 王老师's position is not fixed.
        staffs.clickRow(R.id.lv_list, staffs.datas.indexOfFirst { it.name == "王老师" })
        staffs.rightButton().performClick()
        teachers.receiveFrom(staffs)
        idleUntil { teachers.rowTexts(R.id.lv_list).contains("王老师") }
        // The stored activityteachers row for ta-edit holds teacherId t1.
        assertEquals("t1", store().list("activityteachers").single { it.get("activityId").asString == "ta-edit" }.get("teacherId").asString)

        edit.click(R.id.tv_action)
        edit.dialog("commit").click(R.id.tv_ok)
        // After the confirmed submit, the theme, place and speaker name are stored on ta-edit.
        awaitToast("操作成功")
        val saved = store().list("teachactivity").first { it.get("id").asString == "ta-edit" }
        assertEquals("心肺复苏演练", saved.get("subject").asString)
        assertEquals("技能中心", saved.get("location").asString)
        assertEquals(name, saved.get("teacherName").asString)

        // After submitting, the edit screen starts the activity list, whose row 0 is still
        // ta-edit.
        val again = edit.next<TeachActivityActivity>()
        again.clickRow(R.id.lv_list, 0)
        val shown = again.next<ActivityDetailActivity>()
        assertEquals("心肺复苏演练", shown.text(R.id.et_theme))
        assertEquals("技能中心", shown.text(R.id.et_position))
        assertEquals(name, shown.text(R.id.tv_teacher))
        idleUntil { shown.text(R.id.et_member) == "张三" }
    }

    /** J39 edit rule: a cleared required field stops the submit with its toast; nothing is sent. */
    @Test
    fun editNeedsPlace() {
        loginAs("teacher1")
        // ta is the store's live record, so it shows whether anything was saved.
        val ta = store().list("teachactivity").first { it.get("id").asString == "ta1" }
        val edit = open(EditActivityActivity::class.java, Intent().putExtra("data",
            com.google.gson.Gson().fromJson(ta, com.obdera.assistant.network.entity.TeachActivity::class.java)))
        edit.type(R.id.et_position, "")
        edit.click(R.id.tv_action)
        awaitToast("请输入活动地址")
        // The stored place is still the original, so the failed submit saved nothing.
        assertEquals("内科示教室", ta.get("location").asString)
    }

    /** The detail of the activity on top of the list, opened from its row. */
    private fun topDetail(): ActivityDetailActivity {
        // Opens a fresh list and returns the detail started from row 0, which is whatever activity
        // sits first.
        val list = open(TeachActivityActivity::class.java, Intent().putExtra("title", "教学活动"))
        list.clickRow(R.id.lv_list, 0)
        return list.next()
    }

    /** J39 participants: 参与情况 counts the signed-in member; 签到详情 → long press → deleted on the server. */
    @Test
    fun teacherSeesParticipationAndDeletesAParticipant() {
        loginAs("teacher1")
        seedActivity("ta-join", 2)
        // mem-j1 has a check time. The copy mem-j2 drops checkTime, so only one member counts as
        // signed in.
        val m = JsonObject()
        for ((k, v) in listOf("id" to "mem-j1", "activityId" to "ta-join", "staffId" to "s1", "studentName" to "张三",
                "serialNo" to "2023001", "checkTime" to "2030-01-10 09:01:00")) m.addProperty(k, v)
        store().list("activitymember").add(m)
        store().list("activitymember").add(m.deepCopy().apply {
            addProperty("id", "mem-j2"); addProperty("staffId", "s2"); addProperty("studentName", "李四"); remove("checkTime")
        })
        val detail = topDetail()
        // The member field joins the names with a comma, in list order.
        idleUntil { detail.text(R.id.et_member) == "张三,李四" }
        detail.click(R.id.tv_join_detail)
        val join = detail.next<ActivityJoinDetailActivity>()
        idleUntil { join.text(R.id.tv_actual) == "1" }
        // Of 2 members, 1 signed in and 1 missed, so the rate shown is 50%.
        assertEquals(listOf("2", "1", "50%"), listOf(R.id.tv_total, R.id.tv_miss, R.id.tv_rate).map { join.text(it) })

        join.click(R.id.tv_sign_detail)
        val signs = join.next<SignDetailActivity>()
        // A member row shows the name followed by (未评价).
        idleUntil { signs.rowTexts(R.id.lvList).contains("张三(未评价)") }
        // A long press on row 0 asks under "delMem". Confirming deletes mem-j1 on the server, and
        // the row leaves the list.
        signs.window.decorView.rows(R.id.lvList).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        signs.dialog("delMem").click(R.id.tv_ok)
        idleUntil { store().list("activitymember").none { it.get("id").asString == "mem-j1" } }
        idleUntil { signs.rowTexts(R.id.lvList).none { it.startsWith("张三") } }
    }

    /** J39 attachments: 上传 a picked file → registered as a photo and listed; long press → deleted. */
    @Test
    fun teacherUploadsAndDeletesAnAttachment() {
        loginAs("teacher1")
        seedActivity("ta-file", 1)
        val detail = topDetail()
        val pic = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "板书.png")
            .apply { writeBytes(ByteArray(200) { it.toByte() }) }
        detail.click(R.id.tv_file)
        org.robolectric.Shadows.shadowOf(detail).receiveResult(org.robolectric.Shadows.shadowOf(detail).nextStartedActivity,
            android.app.Activity.RESULT_OK, Intent().putExtra("path", pic.path))
        val res = detail.findViewById<android.widget.LinearLayout>(R.id.ll_res)
        idleUntil { res.childCount == 1 }
        assertEquals(listOf("板书.png"), res.texts())
        val f = store().list("activityattach").single { it.get("activityId").asString == "ta-file" }
        // The stored attachment has typeCode "photo", and its attachPath is a key in the store's
        // files, so the upload arrived.
        assertEquals("photo", f.get("typeCode").asString)
        assertTrue(store().files.containsKey(f.get("attachPath").asString))

        // A long press on the listed file opens the "del" dialog. Confirming empties ll_res and
        // removes the stored row.
        res.getChildAt(0).performLongClick()
        detail.dialog("del").click(R.id.tv_ok)
        idleUntil { res.childCount == 0 }
        assertEquals(0, store().list("activityattach").count { it.get("activityId").asString == "ta-file" })
    }
}
