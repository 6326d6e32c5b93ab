package com.obdera.assistant

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.network.HttpManager
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The stand-in server, started afresh from its seed for each test; absolute URLs of the code reach it through the proxy setting. */
object TestServer {
    lateinit var server: StubServer

    fun restart() {
        if (::server.isInitialized) server.stop()
        server = StubServer(0).start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
    }
}

const val PASSWORD = "Abc12345"

/** Runs the main looper until [done] holds: server answers arrive on it from Rx's io threads. */
fun idleUntil(timeoutMs: Long = 30000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Points the app at the stand-in server, as choosing the seed hospital does. */
fun useServer() {
    val url = TestServer.server.baseUrl()
    HuachuangApp.baseUrl = url
    SPUtils.instance().put("url", url).apply()
}

/** Logs [username] in through the app's own HttpManager and keeps what LoginActivity keeps. */
fun loginAs(username: String) {
    useServer()
    val data = HttpManager.login("h1", username, PASSWORD, "").blockingFirst()
    check(data.success) { data.msg ?: "login failed" }
    SPUtils.instance().put("userId", data.data).put("role", data.roleCode).put("roleName", data.roleName)
        .put("userName", username).put("hos_id", "h1").apply()
    HuachuangApp.role = data.roleCode ?: ""
    HuachuangApp.isStudent = HuachuangApp.role == "StudentType_gps"
}

/** The texts shown in an activity's window, in layout order. */
fun Activity.texts(): List<String> = window.decorView.texts()

fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
