/*
 * Tests the QR path into course check-in as student2. scan() builds ScanActivity, waits until no
 * dialog is showing, passes the text to QRCodeView.deliverScanResult as a decoded result, and
 * waits for the scanner to finish. The caller then reads the toast or the started intent. code()
 * Base64-encodes a class code's JSON, whose timespan in milliseconds is checked against the
 * current time when dynamic codes are on. The second test turns the store's DynamicQRCodeFlag on
 * and sets it back in finally, so later tests see it off.
 */
package com.obdera.assistant.study

import android.content.Intent
import android.util.Base64
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.ui.mine.CourseDetailScanActivity
import com.obdera.assistant.ui.mine.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class ScanTest : AppTest() {

    /**
     * NO_WRAP keeps the encoded text on one line, with no newline in the scanned result.
     */
    private fun code(json: String) = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    private fun scan(text: String): ScanActivity {
        val scan = Robolectric.buildActivity(ScanActivity::class.java, Intent().putExtra("title", "扫码")).setup().get()
        // Comparing with "!= true" also passes when no dialog was ever shown.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing != true } // the QR code settings have arrived
        QRCodeView.deliverScanResult(text)
        idleUntil { scan.isFinishing }
        return scan
    }

    /** J20: the class QR code opens the lesson; 签到, then 签退, then the lesson says it is done. */
    @Test
    fun scanningAClassCodeChecksInThenOut() {
        loginAs("student2")
        // The timespan is the current time, so the code counts as fresh.
        val scan = scan(code("""{"type":"courseCheckIn","id":"c1","action":"in","timespan":${System.currentTimeMillis()}}"""))
        val open = shadowOf(scan).nextStartedActivity
        assertEquals(CourseDetailScanActivity::class.java.name, open.component!!.className)

        val lesson = Robolectric.buildActivity(CourseDetailScanActivity::class.java, open).setup().get()
        val begin = lesson.findViewById<TextView>(R.id.tv_begin)
        // The button reads 签到 once the lesson's state has loaded.
        idleUntil { begin.text == "签到" }
        assertEquals("示教室1", lesson.findViewById<TextView>(R.id.et_position).text.toString())
        begin.performClick()
        // After a successful check-in the same button turns into 签退.
        idleUntil { ShadowToast.getTextOfLatestToast() == "签到成功" && begin.text == "签退" }
        begin.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "签退成功" && lesson.supportFragmentManager.findFragmentByTag("alert") != null }
        // After check-out the button is hidden and the "alert" dialog says the lesson is done.
        assertFalse(begin.isShown)
        val alert = lesson.supportFragmentManager.findFragmentByTag("alert") as TipDialog
        assertEquals("您已签退该课程", alert.requireView().findViewById<TextView>(R.id.tv_msg).text.toString())
        // The check-in record for s2 carries both a check-in time and a check-out time.
        val record = TestServer.server.store().list("teachrecord").first { it["userId"].asString == "s2" }
        assertTrue(record.has("checkInTime") && record.has("checkOutTime"))
    }

    /** J20 rules: an unknown code and, with dynamic codes on, an expired code are refused. */
    @Test
    fun unknownAndExpiredCodesAreRefused() {
        loginAs("student2")
        // Plain text that is not an encoded class code gives the recognition-failure toast.
        scan("not a class code")
        assertEquals("识别失败，请重新扫描", ShadowToast.getTextOfLatestToast())

        // The config object in the seed is changed in place, and the server reads it on its next
        // request.
        val config = TestServer.server.store().seed.getAsJsonObject("config").getAsJsonObject("DynamicQRCode")
        config.addProperty("DynamicQRCodeFlag", true)
        try {
            // The code is stamped one minute (60000 ms) before now.
            val old = System.currentTimeMillis() - 60000
            val scan = scan(code("""{"type":"courseCheckIn","id":"c1","action":"in","timespan":$old}"""))
            assertEquals("该二维码已过期！", ShadowToast.getTextOfLatestToast())
            // An expired code starts no lesson screen.
            assertEquals(null, shadowOf(scan).nextStartedActivity)
        } finally {
            config.addProperty("DynamicQRCodeFlag", false)
        }
    }
}
