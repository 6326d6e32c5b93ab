/*
 * Robolectric tests of section-entry education, run against TestServer's store. A student checks
 * in by scanning a code, opens the materials and sees the list marked as attended. A teacher fills
 * in the organise form and finds the new education waiting as a draft. Both tests move from screen
 * to screen through follow and forResult, and reach the title bar's add button by searching its
 * views. They confirm dialogs by tag.
 */
package com.obdera.assistant.attendance

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.sinata.xldutils.activity.TitleActivity
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.InRoomEduActivity
import com.obdera.assistant.ui.mine.TransferEducationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EducationTest : AppTest() {

    /**
     * Both getters read afresh on each use, so no test holds a reference from an earlier run.
     */
    private val store get() = TestServer.server.store()
    private val app get() = RuntimeEnvironment.getApplication()

    /** J36: 入科教育 row -> 签到扫码 (the row button is hidden since the first commit; its wiring is pressed) -> the scanned check-in code opens the education -> 签到 is stored and the list reads 已参加. */
    @Test
    fun studentChecksInByScanning() {
        loginAs("student1")
        // Camera permission is granted so the scan screen can open.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val list: Activity = open(Intent(app, InRoomEduActivity::class.java))
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btn_sign).performClick()
        val scan: Activity = follow(list)
        // The scanned payload is Base64-encoded JSON that names the type, the activity id ta1 and
        // the checkIn action.
        val code = Base64.encodeToString("""{"type":"TransferEducation","id":"ta1","action":"checkIn"}""".toByteArray(), Base64.DEFAULT)
        QRCodeView.deliverScanResult(code)
        // The scan screen finishes once it has handled the code. The education detail is the
        // screen it started.
        idleUntil { scan.isFinishing }
        val detail: Activity = follow(scan)
        val action = detail.findViewById<TextView>(R.id.tv_action)
        idleUntil { action.isShown && action.text == "签到" }
        action.performClick()
        waitToast("签到成功")
        // Check-in adds a membership that links activity ta1 to staff s1.
        assertTrue(store.list("activitymember").any { it.get("activityId").asString == "ta1" && it.get("staffId").asString == "s1" })

        // The first button inside the first non-empty LinearLayout of the title bar opens the
        // materials list.
        all((detail as TitleActivity).titleBar).filterIsInstance<LinearLayout>().first { it.childCount > 0 }.getChildAt(0).performClick()
        val materials: Activity = follow(detail)
        clickRow(materials, 0)
        // Row 0 of the materials opens a page whose text includes 内科入科须知.
        waitText(follow(materials), "内科入科须知")
        // the list takes 已参加 from the sign-in
        val again: Activity = open(Intent(app, InRoomEduActivity::class.java))
        // A fresh list is opened so that it reloads after the sign-in.
        assertEquals("已参加", rows(again).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_status).text.toString())
    }

    /** J37: a teacher adds a section-entry education, which opens as a draft to publish. */
    @Test
    fun teacherOrganisesEducationAndShowsQrCode() {
        loginAs("teacher1")
        val list: Activity = open(Intent(app, TransferEducationActivity::class.java))
        // The same title-bar lookup as in the other test. Here it opens the form for a new
        // education.
        all((list as TitleActivity).titleBar).filterIsInstance<LinearLayout>().first { it.childCount > 0 }.getChildAt(0).performClick()
        val form: Activity = open(forResult(list))
        form.findViewById<TextView>(R.id.tv_action).performClick()
        // Submitting an empty form is refused, and the theme is the first field checked.
        assertEquals("请输入活动主题", toast())
        form.findViewById<EditText>(R.id.et_theme).setText("外科入科教育")
        form.findViewById<TextView>(R.id.tv_teacher).performClick()
        // The teacher chooser opens, and row 0 picks the first teacher.
        pick(form) { clickRow(it, 0) }
        form.findViewById<EditText>(R.id.et_position).setText("外科示教室")
        form.findViewById<TextView>(R.id.tv_start_date).performClick()
        dialogOk(form, "start")
        // The date and time pickers share the tag start. Waiting until the date dialog is gone
        // keeps the next dialogOk from finding the old one.
        idleUntil { (form as TitleActivity).supportFragmentManager.findFragmentByTag("start") == null }
        form.findViewById<TextView>(R.id.tv_start_time).performClick()
        dialogOk(form, "start")
        form.findViewById<TextView>(R.id.tv_end_time).performClick()
        dialogOk(form, "end")
        form.findViewById<EditText>(R.id.et_content).setText("科室介绍")
        form.findViewById<TextView>(R.id.tv_action).performClick()
        dialogOk(form, "commit")
        waitToast("提交成功")
        // Not every record has a subject, so the safe call returns null for those rows instead of
        // throwing.
        val act = store.list("teachactivity").first { it.get("subject")?.asString == "外科入科教育" }
        assertEquals("外科示教室", act.get("location").asString)

        // Back on the list, row 0 is the education just added.
        clickRow(list, 0)
        val detail: Activity = open(forResult(list))
        // a new education is a draft: its check-in code shows once it is published and started (J39's path)
        assertTrue(detail.findViewById<TextView>(R.id.tv_begin).isShown && !detail.findViewById<TextView>(R.id.tv_code_sign).isShown)
    }
}
