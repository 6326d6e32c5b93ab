/*
 * Drives the notification features against the test server and its in-memory store. A teacher
 * composes a group notice, picks a student through the chooser screen and confirms the send
 * dialog, and the test reads the stored message. A student opens the two message-centre
 * categories, reads a notice, and the unread count drops by one after the centre resumes. The push
 * receiver is called directly, with an opened notification that must start the notice list and
 * mark the message read, and with an action that must broadcast the app's exit intent.
 */
package com.obdera.assistant.message

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import cn.jpush.android.service.JPushMessageReceiver
import com.obdera.assistant.AppTest
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.TestServer
import com.obdera.assistant.idleUntil
import com.obdera.assistant.jpush.MyReceiver
import com.obdera.assistant.loginAs
import com.obdera.assistant.texts
import com.obdera.assistant.ui.mine.GroupNotifyActivity
import com.obdera.assistant.ui.work.ChooseStudentActivity
import com.obdera.assistant.ui.work.MsgActivity
import com.obdera.assistant.ui.work.SysMessageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifyTest : AppTest() {

    /**
     * Getter over the server's store; records found through it are the live objects, so later
     * server changes show up in them.
     */
    private val store get() = TestServer.server.store()
    private val app get() = RuntimeEnvironment.getApplication() as HuachuangApp

    @Test
    fun teacherSendsAGroupNotificationToAStudent() {
        loginAs("teacher1")
        val notify = Robolectric.buildActivity(GroupNotifyActivity::class.java).setup().get()
        val send = notify.findViewById<TextView>(R.id.tv_action)
        notify.findViewById<EditText>(R.id.et_title).setText("排班调整")
        notify.findViewById<EditText>(R.id.et_msg).setText("下周一起到外科报到")
        // Title and text alone do not enable sending; a receiver is still missing.
        assertFalse(send.isEnabled)
        notify.findViewById<TextView>(R.id.tv_receiver).performClick()
        // choose builds the student chooser started for a result, runs the picks, then passes its
        // result code and intent back to the notice screen.
        choose(notify, ChooseStudentActivity::class.java) { students ->
            idleUntil { students.window.decorView.findText("张三") != null }
            students.clickText("张三")
            students.clickText("确定")
        }
        assertEquals("张三", notify.findViewById<TextView>(R.id.tv_receiver).text.toString())
        assertTrue(send.isEnabled)
        send.performClick()
        // Sending asks for confirmation in a dialog tagged commit; nothing is posted until OK is
        // pressed there.
        notify.confirm("commit")
        idleUntil { toast() == "发送成功" }
        val sent = store.list("message").first { it.get("title")?.asString == "排班调整" }
        // receiverIds holds the picked student's id, s1, as a string.
        assertEquals("s1", sent.get("receiverIds").asString)
        assertEquals(1, sent.get("sendWay").asInt)
        // After a successful send the button is disabled again.
        assertFalse(send.isEnabled)
    }

    @Test
    fun studentReadsTheNotificationsOfTheMessageCentre() {
        loginAs("student2")
        val home = Robolectric.buildActivity(MsgActivity::class.java).setup()
        val centre = home.get()
        // The centre's count text loads asynchronously; waits until it reads as a count.
        idleUntil { centre.findViewById<TextView>(R.id.tv_sys_info2)?.text?.startsWith("您有") == true }
        val before = centre.findViewById<TextView>(R.id.tv_sys_info2).text.toString()
        // The second line opens the notice category; further down the first line opens the system
        // messages.
        centre.findViewById<LinearLayout>(R.id.ll_line_2).performClick()
        val list = next(centre, SysMessageListActivity::class.java)
        idleUntil { "欢迎使用住培助手" in list.rows(R.id.lv_list) }
        assertEquals("通知", list.title.toString())
        // The pattern requires a count of at least 1, so the minus-one expected later cannot go
        // below zero.
        assertTrue(before, before.matches(Regex("您有[1-9]\\d*条新消息")))
        // each category lists its own messages: the system message is not a notice, nor the notice a system message
        assertFalse("本周六22点至24点系统维护" in list.rows(R.id.lv_list))
        centre.findViewById<LinearLayout>(R.id.ll_line_1).performClick()
        val info = next(centre, SysMessageListActivity::class.java)
        idleUntil { "本周六22点至24点系统维护" in info.rows(R.id.lv_list) }
        assertFalse("欢迎使用住培助手" in info.rows(R.id.lv_list))
        // tapping the notice reads it, and back in the centre the count has dropped by it
        list.clickText("欢迎使用")
        val msg1 = store.list("message").first { it.get("id").asString == "msg1" }
        // Reading is recorded on the server as the student's id added to the message's readBy
        // array.
        idleUntil { msg1.has("readBy") && msg1.getAsJsonArray("readBy").any { it.asString == "s2" } }
        list.finish()
        // The test relies on the centre refreshing its count when it resumes.
        home.pause().resume()
        // Keeps only the digits of the earlier text: for a count of 3 it expects the same sentence
        // with 2.
        val after = "您有${before.filter { it.isDigit() }.toInt() - 1}条新消息"
        idleUntil { centre.findViewById<TextView>(R.id.tv_sys_info2).text.toString() == after }
    }

    @Test
    fun openingAPushShowsTheNotificationsAndMarksItRead() {
        loginAs("student1")
        val extras = """{"categoryId":"notify","messageId":"msg1"}"""
        // Calls the receiver directly with the notification-opened action and the extras as a JSON
        // string, as a delivered push would carry them.
        MyReceiver().onReceive(app, Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
            .putExtra("msgId", "p1").putExtra("notificationExtras", extras))
        // The receiver starts the screen from the application context, so the started intent is
        // read from the application's shadow.
        val intent = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(SysMessageListActivity::class.java.name, intent.component!!.className)
        val list = Robolectric.buildActivity(SysMessageListActivity::class.java, intent).setup().get()
        idleUntil { "欢迎使用住培助手" in list.rows(R.id.lv_list) }
        assertEquals("通知", list.title.toString())
        val msg1 = store.list("message").first { it.get("id").asString == "msg1" }
        idleUntil { msg1.has("readBy") && msg1.getAsJsonArray("readBy").any { it.asString == "s1" } }
    }

    @Test
    fun aPushWithActionTwoAsksTheAppToExit() {
        MyReceiver().onReceive(app, Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
            .putExtra("notificationExtras", """{"action":"2"}"""))
        // An action value of 2 must turn into a broadcast of the app's exit action.
        assertTrue(shadowOf(app as android.app.Application).broadcastIntents.any { it.action == "com.suoxun.anpei.EXIT" })
    }
}
