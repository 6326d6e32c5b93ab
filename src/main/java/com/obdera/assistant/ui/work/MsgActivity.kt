package com.obdera.assistant.ui.work

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.db.HistoryDBManager
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.ChatMsg
import com.obdera.assistant.network.entity.MsgList
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ChatActivity
import com.obdera.assistant.ui.work.adapter.MsgAdapter

import org.jetbrains.anko.startActivity

/**
 * Message center screen: a header with system-info and notification entries above a chat list read
 * from local history.
 */
class MsgActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    /**
     * Inflated with the list as parent but not attached, so setHeaderView can add it to the
     * adapter.
     */
    val header by lazy { layoutInflater.inflate(R.layout.header_msg, lvList, false) }


    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            val data = datas[position]
            startActivity<ChatActivity>(
                "receiverId" to data.receiverId,
                "receiverName" to data.name,
                "avatar" to data.avatar
            )
        }

        header.findViewById<LinearLayout>(R.id.ll_line_1).setOnClickListener {
            // categoryId stays "" until getData succeeds with sysInfo present, so an early tap
            // opens the list with an empty category.
            startActivity<SysMessageListActivity>("title" to "系统消息", "categoryId" to infoTypeId, "messageId" to "")
        }

        header.findViewById<LinearLayout>(R.id.ll_line_2).setOnClickListener {
            startActivity<SysMessageListActivity>("title" to "通知", "categoryId" to notifyTypeId, "messageId" to "")
        }

    }

    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }

    private val datas = arrayListOf<ChatMsg>()

    private val adapter = MsgAdapter(datas)

    override fun initView() {
        // Registered globally so onReceive can reload the chat list from outside; cleared in
        // onDestroy.
        HuachuangApp.msgActivity = this

        setTitle("消息")
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
            }
        })
        lvList.adapter = adapter
        adapter.setHeaderView(header)
        // Shows the spinner for the first load; each success and error path turns it off.
        lvList.isRefreshing = true

    }

    override fun onResume() {
        super.onResume()
        // Chat list comes from the local database, so it is reread on every resume to show chats
        // changed while away; the counts are refetched so messages read while away drop from them.
        getChatList()
        getData()
    }


    var notifyTypeId = ""

    var infoTypeId = ""

    private fun getData() {
        HttpManager.getMyMessage()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<MsgList>(this) {
                override fun onSuccess(code: Int, list: ArrayList<MsgList>) {
                    this@MsgActivity.dismissDialog()
                }

                override fun onSuccess(msg: String?, data: MsgList?) {
                    lvList.isRefreshing = false
                    data?.let {
                        var unread1 = 0
                        var unread2 = 0

                        // A missing section leaves its count at 0 and keeps the previous
                        // categoryId.
                        data.sysNotify?.let {
                            unread1 = data.sysNotify?.total!!
                            notifyTypeId = data.sysNotify?.categoryId.toString()
                        }

                        data.sysInfo?.let {
                            unread2 = data.sysInfo?.total!!
                            infoTypeId = data.sysInfo?.categoryId.toString()
                        }
                        // tv_sys_info1 shows the sysInfo count (unread2) and tv_sys_info2 the
                        // sysNotify count (unread1), matching the ll_line_1 and ll_line_2 targets.
                        header.findViewById<TextView>(R.id.tv_sys_info1).text = "您有${unread2}条新消息"
                        header.findViewById<TextView>(R.id.tv_sys_info2).text = "您有${unread1}条新消息"

                    }
                    this@MsgActivity.dismissDialog()

                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.isRefreshing = false
                    this@MsgActivity.dismissDialog()
                    // On this session-expired message the stored userId is dropped and
                    // MainActivity then LoginActivity are started, leaving login on top.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        this@MsgActivity.startActivity<MainActivity>()
                        this@MsgActivity.startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

            })

    }

    /**
     * 获取聊天列表
     */
    private fun getChatList() {
        val chatList = HistoryDBManager.getChatList(this, HuachuangApp.staffId)
        // Posted to the UI thread because onReceive may be called from a non-UI thread; datas is
        // replaced there too, just before the notify.
        runOnUiThread {
            datas.clear()
            datas.addAll(chatList)
            adapter.notifyDataSetChanged()
        }
    }


    //重新获取聊天列表
    fun onReceive() {
        getChatList()
    }

    override fun onDestroy() {
        super.onDestroy()
        HuachuangApp.msgActivity = null
    }
}
