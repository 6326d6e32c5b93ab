/*
 * Lists one-to-one talk records page by page from HttpManager.getTalkNoteList, with
 * pull-to-refresh, load-more, an add button and a tap that opens a detail screen. The page counter
 * and the datas list are shared by all of these paths. A refresh, or a return from the add screen,
 * sets page to 1 so the next success clears the list. Load-more advances page before requesting.
 * The subscriber in getData updates the list, its footer text and the dialog, and on a
 * session-expired message it clears the stored user id and sends the user to login.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TalkData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.TalkNoteAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_common_three_search.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import cn.sinata.xldutils.defaultScheduler

class TalkNoteActivity : TransparentStatusBarActivity() {
    private val titleName by lazy { intent.getStringExtra("title") }
    private val strings = arrayListOf<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    private var name: String? = null
    private var status: Int? = null
    private var sectionId: String? = null

    override fun setContentView(): Int {
        return R.layout.activity_common_three_search
    }

    val datas = arrayListOf<TalkData>()
    private val adapter by lazy { TalkNoteAdapter(datas) }
    var page = 1
    override fun initClick() {
        // The tapped record goes under "data", the key TalkNoteDetailActivity casts back to
        // TalkData.
        adapter.setOnItemClickListener { _, i ->
            startActivity<TalkNoteDetailActivity>("data" to datas[i])
        }
    }

    override fun initView() {
        setTitle(titleName)
        cb_param_1.gone()
        cb_param_2.gone()
        cb_param_3.gone()
        // Request code 1 is the one onActivityResult checks before reloading the list from page 1.
        titleBar.addRightButton("添加", onClick = View.OnClickListener { startActivityForResult<AddTalkNoteActivity>(1) })

        lv_list.layoutManager = LinearLayoutManager(this)
        // Both turns on refresh and load-more, so both callbacks below can fire.
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request and rolled back on error, so a
                // failed load retries that page next time.
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        getData()

        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.adapter = filterAdapter
    }

    private fun getData() {
        val activity: BaseActivity = this
        // name is sent as the second query argument alongside the current page.
        HttpManager.getTalkNoteList(page, name).defaultScheduler().subscribe(object : ResultDataSubscriber<TalkData>(this) {
            override fun onSuccess(i: Int, list: ArrayList<TalkData>) {
                lv_list.setRefreshing(false)
                // Clearing here, not in onRefresh, keeps the old rows visible until the new first
                // page arrives.
                if (page == 1)
                    datas.clear()
                // i is compared with the list size after any clearing. With 20 rows loaded, i = 20
                // shows the end text and adds nothing. On page 1 the list is already empty, so any
                // nonzero i appends.
                if (i == 0) {
                    lv_list.setLoadMoreText("暂无数据")
                } else if (i == datas.size) {
                    lv_list.setLoadMoreText("没有更多")
                } else {
                    datas.addAll(list)
                }
                adapter.notifyDataSetChanged()
                activity.dismissDialog()
            }

            override fun onSuccess(msg: String?, data: TalkData?) {
                activity.dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.setRefreshing(false)
                // The guard keeps page at 1 when a refresh fails.
                if (page > 1)
                    page--
                activity.dismissDialog()
                // Matched against the exact server message text. The stored userId is removed,
                // MainActivity and then LoginActivity are started, and the app-wide mainActivity
                // reference is finished.
                if (msg == "未登录或登录失效") {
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
        // resultCode is not checked, so returning from the add screen reloads even when nothing
        // was added.
        if (requestCode == 1) {
            page = 1
            getData()
        }
    }

}
