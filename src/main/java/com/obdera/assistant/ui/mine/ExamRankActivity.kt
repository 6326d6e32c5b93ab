/*
 * Shows a paged rank list for the exam id passed under "id" in a SwipeRefreshRecyclerLayout. Pull
 * to refresh resets page to 1 and load more increments it; both then call getData, which requests
 * HttpManager.rankList(id, page). Results go into the datas list shared with the adapter, cleared
 * first on page 1. On error the page increment is undone, and a login-expired message clears the
 * stored userId and sends the user to login.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.RankItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.RankAdapter
import org.jetbrains.anko.startActivity

/**
 * Description : 排名
 */
class ExamRankActivity : TransparentStatusBarActivity() {
    internal val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * Backs the adapter directly, so it is changed in place and followed by notifyDataSetChanged.
     */
    internal val datas = ArrayList<RankItem>()
    internal val adapter = RankAdapter(datas)
    private val id by lazy {
        intent.getStringExtra("id")
    }
    /**
     * Page counter starting at 1; load more raises it before fetching and an error lowers it
     * again.
     */
    internal var page = 1

    override fun initClick() {

    }

    override fun initView() {
        setTitle("排名")
        lvList.setLayoutManager(LinearLayoutManager(this))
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
        getData()
    }

    private fun getData() {
        HttpManager.rankList(id, page)
                .defaultScheduler().subscribe(object : ResultDataSubscriber<RankItem>(this@ExamRankActivity) {
                    override fun isShowToast() = true
                    override fun onSuccess(total: Int, data: ArrayList<RankItem>) {
                        lvList.setRefreshing(false)
                        // Clearing only on page 1 makes a refresh replace the list while load more
                        // appends.
                        if (page == 1)
                            datas.clear()

                        // total is the server's item count: zero shows the empty text, a total
                        // equal to the items held (e.g. total 20 with 20 loaded) shows the end
                        // text and adds nothing, otherwise the page's items are appended.
                        if (total == 0) {
                            lvList.setLoadMoreText("暂无排名信息")
                        } else if (total == datas.size) {
                            lvList.setLoadMoreText("没有更多")
                        } else {
                            datas.addAll(data)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.setRefreshing(false)
                        // Undoes the increment from onLoadMore so the next load more asks for the
                        // same page again.
                        if (page > 1)
                            page--
                        dismissDialog()
                        // Matches the server's exact message text; on a match the stored userId is
                        // removed, MainActivity and LoginActivity are started, and the app's
                        // stored main activity is finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    // The single-item callback only closes the loading dialog; the list is filled
                    // from the paged callback above.
                    override fun onSuccess(msg: String?, data: RankItem?) {
                        dismissDialog()
                    }

                })
    }

    override fun setContentView() = R.layout.base_recyclerview_layout
}
