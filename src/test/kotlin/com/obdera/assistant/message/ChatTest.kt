/*
 * Exercises teacher–student chat end to end against the test server. The teacher's app opens its
 * socket, sends from the chat screen and receives a reply from a bare WebSocket client standing in
 * for the student. The test then checks the local history database, the message centre row and a
 * second chat screen opened from that row. Order matters: the app socket must be up before the
 * student sends, and the history is only checked once the reply has been shown.
 */
package com.obdera.assistant.message

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.obdera.assistant.AppTest
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.db.HistoryDBManager
import com.obdera.assistant.idleUntil
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.ChatActivity
import com.obdera.assistant.ui.work.MsgActivity
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.net.URI
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTest() {

    /**
     * A getter, so each use reads the current application; the cast relies on the test application
     * being the app's own class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HuachuangApp

    /** The student's phone: a plain socket client on the same chat address scheme. */
    private fun studentSocket(staffId: String): WebSocketClient {
        // Hex of the MD5 digest of the staff id: BigInteger(1, …) reads the bytes as positive, and
        // %032x pads to 32 digits so a digest with leading zero bytes keeps its full length.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(staffId.toByteArray())))
        // Same host and port as the HTTP test server, only with the WebSocket scheme.
        val url = TestServer.server.baseUrl().replace("http://", "ws://")
        // The callbacks do nothing because this client only sends; connectBlocking waits for the
        // handshake, so send is not called on an unopened socket.
        return object : WebSocketClient(URI("${url}ws/$staffId/$md5")) {
            override fun onOpen(handshakedata: ServerHandshake?) {}
            override fun onMessage(message: String?) {}
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(ex: Exception?) {}
        }.also { it.connectBlocking() }
    }

    /**
     * Closes the app socket that initWS opened, so it does not outlive the test.
     */
    @After
    fun closeSocket() {
        app.closeWS()
    }

    @Test
    fun teacherChatsWithAStudentAndTheHistoryIsKept() {
        loginAs("teacher1")
        // what the dashboard keeps from getMyUserInfo before it starts the socket
        HuachuangApp.staffId = "t1"
        HuachuangApp.name = "王老师"
        // Runs after staffId is set to t1, the id the student's message is later addressed to.
        app.initWS()
        val chatIntent = Intent().putExtra("receiverId", "s1").putExtra("receiverName", "张三").putExtra("avatar", "")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent).setup().get()
        val input = chat.findViewById<EditText>(R.id.et_content)
        input.setText("明天八点查房")
        // Drives the keyboard's send action, the same path as pressing send on the soft keyboard.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        val log = TestServer.server.store().chatLog
        // Waits for the server's chat log, not the screen, so the assertion proves the message
        // left the app.
        idleUntil { log.any { it.get("content").asString == "明天八点查房" } }
        assertEquals("s1", log.last().get("receiverId").asString)
        // The input box is emptied once the message is sent.
        assertEquals("", input.text.toString())

        val student = studentSocket("s1")
        student.send(JSONObject().put("action", "single").put("senderId", "s1").put("senderName", "张三")
            .put("content", "收到，老师").put("created", System.currentTimeMillis()).put("receiverId", "t1")
            .put("receiverName", "王老师").put("avatar", "").toString())
        idleUntil { "收到，老师" in chat.texts() }
        student.closeBlocking()

        val history = HistoryDBManager.getChatHistory(app, "t1", "s1")
        // History comes back oldest first; direct is 0 for the message the teacher sent and 1 for
        // the one received.
        assertEquals(listOf("明天八点查房" to "0", "收到，老师" to "1"), history.map { it.content to it.direct })
        val centre = Robolectric.buildActivity(MsgActivity::class.java).setup().get()
        idleUntil { "收到，老师" in centre.rows(R.id.lv_list) }
        chat.finish()
        // the chat row opens the chat with the other party, named
        centre.clickText("张三")
        // Builds the ChatActivity from the intent the centre's row click started.
        val again = next(centre, ChatActivity::class.java)
        assertEquals("张三", again.title.toString())
        assertTrue(again.texts().containsAll(listOf("明天八点查房", "收到，老师")))
        val reply = again.findViewById<EditText>(R.id.et_content)
        reply.setText("好的")
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idleUntil { log.any { it.get("content").asString == "好的" } }
        // The receiver name in the reply comes from the intent the centre row built, not from the
        // first chat screen.
        assertEquals("张三", log.last { it.get("content").asString == "好的" }.get("receiverName").asString)
    }
}
