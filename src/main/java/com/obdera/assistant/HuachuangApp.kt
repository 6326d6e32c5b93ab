/*
 * Restores the language and server URL from stored preferences, starts the push and download
 * libraries, and keeps one WebSocket client in companion state shared across the process. initWS
 * builds the client from baseUrl and staffId. Heartbeat frames rearm a timer that schedules
 * heartBeatRunnable on mHandler. Chat frames are saved through HistoryDBManager and passed to
 * whichever activities are registered in the companion. closeWS drops the client so that a later
 * initWS can build a new one.
 */
package com.obdera.assistant

import android.os.Build
import android.os.Handler
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils.application.BaseApplication
import cn.sinata.xldutils.utils.LanguageUtil
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.md5
import com.obdera.assistant.db.HistoryDBManager
import com.obdera.assistant.network.Apis
import com.obdera.assistant.network.entity.ChatMsg
import com.obdera.assistant.network.ws.HuachuangWSClient
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.mine.ChatActivity
import com.obdera.assistant.ui.work.MsgActivity
import com.sinata.download.DownloadLibrary
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.net.URI
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class HuachuangApp : BaseApplication() {

    /**
     * This is mutable state shared by every caller in the process. staffId must be non-empty
     * before initWS will open a socket.
     */
    companion object {
        var staffId = ""   //登录用户id
        var baseUrl = "http://203.0.113.10:54012/"
        var wsClient: HuachuangWSClient? = null
        private var heartSubscribe: Disposable? = null

        var sectionId = ""
        var studentId = ""     //学生id
        var currentSectionId = ""
        var name = ""       //姓名
        var img = ""        //头像
        var path = ""
        var role = ""
        var isStudent = false   //当前是否为学生身份
        var chatActivity: ChatActivity? = null
        var msgActivity: MsgActivity? = null
        var mainActivity: MainActivity? = null
    }

    override fun onCreate() {
        super.onCreate()

        val language = SPUtils.instance().getString("language")
        // Replaces the default baseUrl with the stored value, which initWS uses to build the
        // socket address.
        baseUrl = SPUtils.instance().getString("url")
        val country: String = SPUtils.instance().getString("country")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(this, language, country)
        }

        //极光推送
        JPushInterface.setDebugMode(Apis.isTest)
        JPushInterface.init(this)

        // 下载
        DownloadLibrary.init(this, R.mipmap.ic_launcher, null)
    }

    override fun getSPName(): String = "huachuangSp"


    /*
             每隔10秒进行一次对长连接的心跳检测
         */
    private val mHandler = Handler()
    private val HEART_BEAT_RATE = 10 * 1000L
    /**
     * Each run reconnects a closed client, pings an open one, or rebuilds a missing one through
     * initWS. It then reposts itself, so once started the check repeats every HEART_BEAT_RATE.
     */
    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            if (wsClient != null) {
                if (wsClient!!.isClosed) {
                    Log.e("HuachuangWSClient", "开始重连")
                    reconnectWs()
                } else {
                    Log.e("HuachuangWSClient", "连接正常,发送心跳包")
                    wsClient!!.sendPing()
                }
            } else {
                Log.e("HuachuangWSClient", "client已为空，重新初始化")
                //如果client已为空，重新初始化连接
                initWS()
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    /**
     * Removes the pending check and reconnects on a separate thread because reconnectBlocking
     * waits for the connection. When heartBeatRunnable calls this, it reposts itself afterwards,
     * so the loop keeps going.
     */
    private fun reconnectWs() {
        mHandler.removeCallbacks(heartBeatRunnable)
        object : Thread() {
            override fun run() {
                try {
                    //重连
                    wsClient!!.reconnectBlocking()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()

    }


    public fun initWS() {
        if (wsClient == null && staffId.isNotEmpty()) {
            val uri = URI("${baseUrl}ws/$staffId/${md5(staffId)}")
            Log.e("HuachuangWSClient", uri.toString())
            wsClient = object : HuachuangWSClient(uri) {
                override fun onMessage(message: String?) {
                    super.onMessage(message)
                    try {
                        val jb = JSONObject(message);
                        val action = jb.optString("action")
                        // An empty action marks a heartbeat frame. Any other value is the sender's
                        // id and is stored as receiverId.
                        if (action.isNullOrEmpty()) {
                            //收到心跳包
                            if (heartSubscribe != null && !heartSubscribe!!.isDisposed) {
                                heartSubscribe?.dispose()
                            }
                            // Restarting the 5 s timer on each heartbeat delays the check until
                            // heartbeats stop. A frame at 0 s schedules the check for 15 s, and a
                            // further frame at 3 s moves it to 18 s.
                            heartSubscribe = Flowable
                                .just("")
                                .delay(5000, TimeUnit.MILLISECONDS)
                                .subscribe {
                                    mHandler.removeCallbacks(heartBeatRunnable)
                                    mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
                                }
                        } else {
                            //收到聊天消息
                            val msg = ChatMsg(
                                staffId,
                                receiverId = jb.optString("action"),
                                direct = "1",
                                name = jb.optString("userName"),
                                content = jb.optString("content"),
                                time = jb.optString("created"),
                                avatar = jb.optString("avatar", "")
                            )
                            // Saving comes first, so the history keeps the message even when no
                            // activity is registered.
                            HistoryDBManager.saveHistory(this@HuachuangApp, msg)
                            chatActivity?.onReceive(msg)
                            msgActivity?.onReceive()
                        }
                    } catch (e: Exception) {
                        // Frames that are not JSON end up here and are only printed, and the
                        // connection stays open.
                        e.printStackTrace()
                    }
                }
            }.also {
                // connect() opens the socket on the client's own thread, so the caller never waits
                it.connect()
            }
        } else {
            Log.e("HuachuangWSClient", "WebSocket初始化失败，staffId为空")
        }
    }

    /**
     * Setting wsClient to null lets the next initWS build a fresh client, including a call made
     * from a pending heartBeatRunnable run.
     */
    fun closeWS() {
        wsClient?.close()
        heartSubscribe?.dispose()
        wsClient = null
    }

}
