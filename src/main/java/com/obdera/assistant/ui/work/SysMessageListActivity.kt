/*
 * Pages through one category's messages with pull-to-refresh and load-more, keeping page and datas
 * in step. Refresh resets page to 1, load-more increments it before the request, and an error
 * takes it back. Each tapped row, and the pushed message at start, is sent to updateMsgStatus with
 * status 1; the reply is neither awaited nor shown. The error "未登录或登录失效" clears the stored userId
 * and sends the user to the main and login screens.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SystemMsg
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.SysMessageAdapter
import com.google.gson.JsonNull
import org.jetbrains.anko.startActivity

/**
 * The messages of one category (system messages or notices). Opened from the message screen
 * ("msgId") or from a push ("messageId"); the pushed message is marked read.
 */
class SysMessageListActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<SystemMsg>()
    internal val adapter by lazy { SysMessageAdapter(datas) }
    /**
     * Page to request next. When a reply arrives for page 1, the list is cleared first.
     */
    internal var page = 1
    private val categoryId by lazy { intent.getStringExtra("categoryId") ?: "" }
    /**
     * A push's "messageId" wins over the message screen's "msgId". If both are absent, the result
     * is "" and nothing is marked read at start.
     */
    private val msgId by lazy { intent.getStringExtra("messageId") ?: intent.getStringExtra("msgId") ?: "" }

    override fun initClick() {
        // A row without a messageId sends an empty id.
        adapter.setOnItemClickListener { _, position -> readMsg(datas[position].messageId ?: "") }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "通知")
        // Sent before the list loads; this request runs alongside getData.
        if (msgId.isNotEmpty()) readMsg(msgId)
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lvList.setAdapter(adapter)
        showDialog()
        getData()
    }

    fun getData() {
        HttpManager.getOneTypeMessages(page, categoryId, 0).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<SystemMsg>(this) {
                override fun onSuccess(total: Int, list: ArrayList<SystemMsg>) {
                    lvList.isRefreshing = false
                    if (page == 1) datas.clear()
                    // total is the server's count. At 0 there are no messages. When it equals
                    // datas.size, everything is already shown and this page is dropped. Otherwise
                    // the page is appended. For example, total 25 with 20 shown adds the rest,
                    // while total 20 with 20 shown only sets "没有更多".
                    when (total) {
                        0 -> lvList.setLoadMoreText("暂无数据")
                        datas.size -> lvList.setLoadMoreText("没有更多")
                        else -> datas.addAll(list)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: SystemMsg?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // Undoes the load-more increment, so the next load asks for the same page
                    // again.
                    if (page > 1) page--
                    lvList.isRefreshing = false
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        // Removes the stored userId, starts MainActivity and then LoginActivity on
                        // top of it, and finishes the activity held in HuachuangApp.mainActivity,
                        // if any.
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK from a screen opened here reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }

    private fun readMsg(messageId: String) {
        HttpManager.updateMsgStatus(null, messageId, 1).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(total: Int, list: ArrayList<JsonNull>) {
                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                }

                // No toast is shown for the mark-read request.
                override fun isShowToast() = false
            })
    }
}
