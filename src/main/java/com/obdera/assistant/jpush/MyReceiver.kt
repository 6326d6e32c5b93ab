/*
 * Handles push notification callbacks. Opening a notification launches SysMessageListActivity with
 * the category and message IDs read from the notification's JSON extras. When a notification
 * arrives whose "action" extra is "2", the receiver sends an exit broadcast instead.
 */
package com.obdera.assistant.jpush

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.obdera.assistant.ui.work.SysMessageListActivity

import org.json.JSONException
import org.json.JSONObject

class MyReceiver : JPushMessageReceiver() {
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        Log.e("mmp", message?.msgId+"notificationContent"+message?.notificationExtras)
        // Extras that are null or not valid JSON are treated as empty, so the list still opens.
        val jsonObject = try { JSONObject(message?.notificationExtras ?: "{}") } catch (e: JSONException) { JSONObject() }
        // A missing key gives an empty string, so the activity always receives both extras, never
        // null.
        val categoryId = if (jsonObject.has("categoryId"))
            jsonObject.optString("categoryId")
        else ""
        val messageId: String = if (jsonObject.has("messageId"))
            jsonObject.optString("messageId")
        else ""

        val intent = Intent(context, SysMessageListActivity::class.java)
        // NEW_TASK is needed because the receiver's context is not an Activity; CLEAR_TOP closes
        // any activities above an existing instance of the list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("categoryId", categoryId)
        intent.putExtra("title", "通知")
        intent.putExtra("messageId", messageId)
        // With a null context no activity is started.
        context?.startActivity(intent)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
        super.onNotifyMessageArrived(context, message)
        Log.e("mmp", message.toString())
        val jsonObject = try { JSONObject(message.notificationExtras ?: "{}") } catch (e: JSONException) { JSONObject() }
        // optString returns "" for a missing key, so notifications without an action never trigger
        // the exit broadcast.
        if (jsonObject.optString("action") == "2") {
            context?.sendBroadcast(Intent("com.suoxun.anpei.EXIT"))
        }
    }
}
