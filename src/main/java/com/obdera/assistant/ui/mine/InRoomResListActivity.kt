/*
 * Shows a paged, pull-to-refresh list of resources for the section id passed in the intent, and
 * opens a detail screen when an item is tapped. initView sets up the list and starts the first
 * load. Refresh resets page to 1 and load-more increments it, and both then call getData. Its
 * callback rebuilds the shared datas list and notifies the adapter. On error it rolls page back,
 * and for the logged-out message it clears the stored userId and routes to login.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SectionRes
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SectionResAdapter
import org.jetbrains.anko.startActivity

class InRoomResListActivity : TransparentStatusBarActivity() {
    override fun setContentView() = com.obdera.assistant.R.layout.base_recyclerview_layout
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(com.obdera.assistant.R.id.rv_list) }

    /**
     * The adapter and the click handler share this list, so the adapter index i in initClick is
     * valid only while it matches what the adapter shows.
     */
    val datas = ArrayList<SectionRes>()
    val adapter by lazy {
        SectionResAdapter(datas)
    }

    private val sectionId by lazy {
        intent.getStringExtra("sectionId")
    }

    override fun initClick() {
        adapter.onItemClickListener = { _, i ->
            startActivity<ResDetailActivity>(
                "data" to datas[i]
            )
        }
    }

    override fun initView() {
        title = "入科资料"
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.adapter = adapter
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

        getData()
    }

    var page = 1
    private fun getData() {
        HttpManager.sectionResList(page, sectionId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<SectionRes>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(totalSize: Int, data: ArrayList<SectionRes>) {
                    lvList.isRefreshing = false
                    if (page == 1) {
                        datas.clear();
                    }
                    // The total is compared before this page is added. For example, with totalSize
                    // 25 and 20 items held, the page is appended; once 25 are held, the next
                    // load-more only shows the end text. After the page-1 clear, any nonzero total
                    // appends.
                    if (totalSize == 0) lvList.setLoadMoreText("暂无可用资料")
                    else if (totalSize == datas.size) lvList.setLoadMoreText("没有更多")
                    else datas.addAll(data)
                    adapter.notifyDataSetChanged()

                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: SectionRes?) {
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.isRefreshing = false
                    // Undoes the load-more increment so the next attempt asks for the same page
                    // again.
                    if (page > 1) page--

                    //如果是登录失效，则需要重新登录
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        // MainActivity is started before LoginActivity so login opens on top, then
                        // the MainActivity held by HuachuangApp, if any, is finished.
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

}
