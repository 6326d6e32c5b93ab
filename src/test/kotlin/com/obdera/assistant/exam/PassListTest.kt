package com.obdera.assistant.exam

import android.content.Intent
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.AppTest
import com.obdera.assistant.TestServer
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.FlutterNavActivity
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PassListTest : AppTest() {

    @Test
    fun managerOpensFirstAttemptPassListPage() {
        loginAs("manager1")
        // DoctorPassRateSubscriber: the dashboard's first-attempt pass rate "more" link
        val intent = Intent(RuntimeEnvironment.getApplication(), FlutterNavActivity::class.java)
            .putExtra("title", "执医首考通过人员").putExtra("url", "/examAccess")
            .putExtra("data", JSONObject().put("type", "examresult").put("makeUpExamination", "0").toString())
        val page = Robolectric.buildActivity(FlutterNavActivity::class.java, intent).setup().get()
        assertEquals(listOf("/examAccess"), page.texts())
        val answers = HashMap<String, Any?>()
        for (m in listOf("getTitle", "getData", "getBaseUrl", "getToken", "navPop"))
            page.flutterEngine.dartExecutor.binaryMessenger.call("com.kbds.hcgp/transfer_data", m, null, object : MethodChannel.Result {
                override fun success(result: Any?) { answers[m] = result }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
        assertEquals("执医首考通过人员", answers["getTitle"])
        assertEquals(mapOf("type" to "examresult", "makeUpExamination" to "0"), answers["getData"])
        assertEquals(TestServer.server.baseUrl(), answers["getBaseUrl"])
        assertEquals(SPUtils.instance().getString("userId"), answers["getToken"])
        assertTrue(page.isFinishing)
    }
}
