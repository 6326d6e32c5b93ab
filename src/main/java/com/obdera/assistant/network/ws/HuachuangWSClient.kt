/*
 * Logs each WebSocket event from the Java-WebSocket client (open, close, incoming text, error) to
 * the Android error log under one tag, and does nothing else. The class is open, so subclasses can
 * override these callbacks.
 */
package com.obdera.assistant.network.ws

import android.util.Log

import java.net.URI

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

open class HuachuangWSClient(url: URI) : WebSocketClient(url) {
    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.e("HuachuangWSClient","onOpen()")
    }
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.e("HuachuangWSClient","onClose()")
    }
    override fun onMessage(message: String?) {
        Log.e("HuachuangWSClient","onMessage:${message}")
    }
    override fun onError(ex: Exception?) {
        Log.e("HuachuangWSClient","onError:${ex?.message}")
    }
}
