package com.obdera.assistant.ui.mine

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TitleActivity
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.db.HistoryDBManager
import com.obdera.assistant.network.entity.ChatMsg
import com.obdera.assistant.ui.mine.adapter.ChatAdapter
import com.obdera.assistant.uitls.SoftKeyBoardListener
import kotlinx.android.synthetic.main.activity_chat.*
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource
import org.json.JSONObject

/**
 *点对点聊天
 */
class ChatActivity : TitleActivity() {


    private val receiverName by lazy { intent.getStringExtra("receiverName") }
    private val avatar by lazy { intent.getStringExtra("avatar") }
    private val receiverId by lazy { intent.getStringExtra("receiverId") }

    private var datas: ArrayList<ChatMsg> = ArrayList()
    /**
     * The adapter holds the same list instance as datas, so datas must never be reassigned or the
     * adapter would show a stale list.
     */
    private val adapter = ChatAdapter(datas)
    private val lm by lazy { LinearLayoutManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setLightMode(Color.parseColor("#7D9CE2"),false,false)
        rootLayout.setBackgroundColorResource(R.color.colorSky)
        // The title bar is assumed to sit in a LinearLayout; any other parent makes this cast
        // throw.
        val params = titleBar.layoutParams as LinearLayout.LayoutParams
        params.topMargin = 0
        initView()
        initClick()
    }

    private fun initClick() {
        et_content.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 4){
                sendMsg(et_content.text.toString())
            }
            true
        }
    }


    fun initView() {
        titleBar.titleView.setTextColorResource(R.color.white)
        // Registers this screen so incoming messages reach onReceive; it is cleared in onDestroy.
        HuachuangApp.chatActivity = this
        title = receiverName

        lv_msg.layoutManager = lm
        lv_msg.adapter = adapter
        getHistory()

        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) { //打开软键盘
                lm!!.scrollToPositionWithOffset(datas!!.lastIndex, 0)
            }

            override fun keyBoardHide(height: Int) {}
        })
    }

    private fun getHistory() {
        val chatHistory = HistoryDBManager.getChatHistory(this, HuachuangApp.staffId, receiverId)
        datas!!.addAll(chatHistory)
        adapter.notifyDataSetChanged()
        // On an empty history lastIndex is -1, so the scroll target is out of range.
        lm!!.scrollToPositionWithOffset(datas!!.lastIndex, 0)
    }

    private fun sendMsg(content: String) {
        try {
            // The fifth field is always "0" and receiverName is passed twice; the constructor is
            // positional, so argument order must match ChatMsg exactly.
            val msg = ChatMsg(
                    HuachuangApp.staffId,
                    HuachuangApp.name,
                    receiverId,
                    receiverName,
                    "0",
                    receiverName,
                    content,
                    System.currentTimeMillis().toString(),
                    avatar)
            val jbody = JSONObject()
            jbody.put("action", "single")
            jbody.put("senderId", HuachuangApp.staffId)
            jbody.put("senderName", HuachuangApp.name)
            jbody.put("content", content)
            jbody.put("avatar", HuachuangApp.img)
            // This timestamp is read separately from the one stored in msg, so the sent and saved
            // times can differ by a few milliseconds.
            jbody.put("created", System.currentTimeMillis())
            jbody.put("receiverId", receiverId)
            jbody.put("receiverName", receiverName)
            // When no websocket client exists the send is skipped silently, yet the message is
            // still saved and shown below.
            HuachuangApp.wsClient?.send(jbody.toString())
            HistoryDBManager.saveHistory(this, msg)
            // Appending at datas.size equals add(msg); the list stays in chronological order with
            // the newest message last.
            datas.add(datas.size, msg)
            adapter.notifyDataSetChanged()
            // With an empty history lastIndex is -1 before this add; here it is at least 0.
            lm.scrollToPositionWithOffset(datas.lastIndex, 0)
            et_content.setText("")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called from the socket thread; the list the adapter shares is changed on the UI thread, with
     * the notify and scroll.
     */
    fun onReceive(msg: ChatMsg) {
        this.runOnUiThread {
            datas.add(datas.size, msg)
            adapter.notifyDataSetChanged()
            lm.scrollToPositionWithOffset(datas.lastIndex, 0)
        }
    }

    /**
     * Only acts on Lollipop and later; below that neither flags nor status color change.
     */
    fun setLightMode(@ColorInt statusColor: Int,isBlackTextColor: Boolean,isFull:Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if(isBlackTextColor){
                if(isFull){
                    // On exactly Lollipop a light status bar is unavailable, so a translucent
                    // status bar is used instead.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        // 黑色，全屏
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }else{
                        // 黑色，全屏，5.1版本
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }

                }else{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 黑色，非全屏
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
            }else{
                if(isFull){
                    // 白色，全屏
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }else{
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                }else{
                    // 白色，不全屏
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }

            }

            // updateStatusBarColor
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusColor
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the registration stops onReceive being routed to a destroyed activity.
        HuachuangApp.chatActivity = null

    }
}
