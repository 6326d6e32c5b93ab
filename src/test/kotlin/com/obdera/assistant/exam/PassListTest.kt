/*
 * Checks the manager dashboard's pass-rate bars and the Flutter page that its first-attempt more
 * link opens. The page is started from the intent the dashboard fired. The test then asks it, over
 * a method channel, for the data it hands to the Flutter side.
 */
package com.obdera.assistant.exam

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.AppTest
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.account.mainAs
import com.obdera.assistant.account.started
import com.obdera.assistant.idleUntil
import com.obdera.assistant.texts
import com.obdera.assistant.ui.FlutterNavActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PassListTest : AppTest() {

    @Test
    fun managerOpensFirstAttemptPassListPage() {
        val main = mainAs("manager1")
        // the four bars, each from its own results: 执医 (examresult) and 结业 (checkouthospital), first attempt and all
        val bars = listOf(R.id.progress_doctor_pass, R.id.progress_doctor_pass1, R.id.progress_finish_pass, R.id.progress_finish_pass1)
        // Each bar's percentage is read from the tv_progress inside it, and waiting on all four at
        // once covers their separate loads.
        idleUntil { bars.map { main.findViewById<View>(it).findViewById<TextView>(R.id.tv_progress).text.toString() } == listOf("50%", "50%", "50%", "100%") }
        // DoctorPassRateSubscriber: the dashboard's first-attempt pass rate "more" link
        main.findViewById<View>(R.id.cl_more_first).performClick()
        val page = Robolectric.buildActivity(FlutterNavActivity::class.java, main.started(FlutterNavActivity::class.java)).setup().get()
        // The only text the page shows is its route.
        assertEquals(listOf("/examAccess"), page.texts())
        val answers = HashMap<String, Any?>()
        // Each method is sent with null arguments, and only a success reply is recorded. An error
        // or not-implemented reply leaves the key absent, so its assert fails.
        for (m in listOf("getTitle", "getData", "getBaseUrl", "getToken", "navPop"))
            page.flutterEngine.dartExecutor.binaryMessenger.call("com.kbds.hcgp/transfer_data", m, null, object : MethodChannel.Result {
                override fun success(result: Any?) { answers[m] = result }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
        assertEquals("执医首考通过人员", answers["getTitle"])
        // The data names the examresult type with makeUpExamination 0, which matches the
        // first-attempt title.
        assertEquals(mapOf("type" to "examresult", "makeUpExamination" to "0"), answers["getData"])
        assertEquals(TestServer.server.baseUrl(), answers["getBaseUrl"])
        assertEquals(SPUtils.instance().getString("userId"), answers["getToken"])
        // navPop is sent last and must finish the host activity.
        assertTrue(page.isFinishing)
    }
}
