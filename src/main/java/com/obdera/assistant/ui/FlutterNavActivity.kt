/*
 * Hosts a Flutter screen and answers its calls over one method channel. The start route, the title
 * and optional data come from the launching intent's extras. They are read lazily, so each is
 * fetched only when Flutter first asks for it. The token is cached in a field after its first
 * lookup. Other replies come from the user info, the app's base URL or fixed values.
 */
package com.obdera.assistant.ui

import android.os.Bundle
import android.os.PersistableBundle
import android.widget.Toast

import cn.jiguang.dy.Protocol
import cn.sinata.xldutils.utils.SPUtils

import com.google.gson.Gson
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.uitls.userInfo

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Flutter 页面 如果没有前置条件 (SPUtils, HuachuangApp中进行设置了)
 * 添加Flutter页面的话
 * 写下CHANNEL -> 通道
 * 写下pageTitle -> 页面title -> 通过通道返回给flutter `getTitle`
 * 写下url -> 页面url -> 通过getInitialRoute返回
 * 写下data -> 页面路由跳转间传递的数据 (非必要) -> 通过通道返回给flutter `getData`
 */
class FlutterNavActivity : FlutterActivity() {

    /**
     * The Dart side must open its MethodChannel under this exact name, or none of its calls reach
     * the handler below.
     */
    private val CHANNEL = "com.kbds.hcgp/transfer_data" //通道

    private val pageTitle: String? by lazy {
        intent.getStringExtra("title") //页面标题
    }

    private val url: String? by lazy {
        intent.getStringExtra("url")  //Flutter 路由地址
    }

    private val data: Any? by lazy {
        // With no "data" extra this yields null, and getData then sends an empty map instead.
        // Otherwise the JSON text is parsed into a Map on first access.
        val dataStr = intent.getStringExtra("data") ?: return@lazy null //data
        Gson().fromJson(dataStr,Map::class.java)
    }

    /**
     * Caches the token after the first getToken call, so SPUtils is queried once per activity
     * instance.
     */
    private var _token: String? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun getInitialRoute(): String? {
        //返回给flutter_router
        return url
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        //这里Channel 的set方法 必须写, 不然flutter调不到
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        // Unknown method names fall to the else branch and are answered with notImplemented.
        channel.setMethodCallHandler { call, result ->
            when(call.method){
                "getData" -> result.success(data ?: LinkedHashMap<String,Any>())
                "getUser" -> {
                    val gson = Gson()
                    // Round-trips userInfo through JSON so Flutter gets a plain map that the
                    // channel's codec can encode, not a Kotlin object.
                    result.success(gson.fromJson(gson.toJson(userInfo),Map::class.java))
                }
                "getTitle" -> result.success(pageTitle)  //返回标题给flutter
                "getBaseUrl" -> result.success(HuachuangApp.baseUrl)
                "getToken" -> {
                    // If the stored "userId" value is null, the field stays null and the lookup
                    // runs again on the next call.
                    if(_token == null){
                        _token = SPUtils.instance().getString("userId")
                    }
                    result.success(_token)
                }
                "navPop" -> {
                    // Replying before finish() completes the pending Dart call before the activity
                    // closes.
                    result.success(null)
                    finish()  //页面出栈
                }
                "navPush" -> {
                    //如果想打开一个新的Flutter页面(MethodChannel)需要在这写下
                    result.success(null)
                }
                "test" -> {
                    // Shows the toast with Protocol.mContext as its context, not this activity.
                    Toast.makeText(Protocol.mContext, "flutter 调用到了 android test", Toast.LENGTH_SHORT).show()
                    //返回数据给flutter
                    val resultMap = HashMap<String ,Any>()
                    resultMap["message"] = "result.success 返回给flutter的数据"
                    resultMap["code"] = 300
                    result.success(resultMap)
                }
                else -> result.notImplemented()
            }
        }
    }
}
