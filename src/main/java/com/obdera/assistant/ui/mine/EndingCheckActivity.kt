/*
 * Shows a paged, pull-to-refresh list of EndingCheck records from HttpManager.endingCheckList and
 * opens EndingCheckDetailActivity for a tapped row. Every load goes through getData, which reads
 * the shared page counter. onRefresh sets it to 1 and onLoadMore raises it before calling getData,
 * so page must be set before each request. The success callback clears datas only on page 1, then
 * calls notifyDataSetChanged on the adapter built over datas. On error the counter is stepped
 * back, and a session-expired message also clears the stored userId and sends the user to login.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.EndingCheck
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity

class EndingCheckActivity : TransparentStatusBarActivity() {
    private var name: String? = null
    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    override fun setContentView() = R.layout.base_recyclerview_layout

    val datas = arrayListOf<EndingCheck>()
    val adapter = EndingCheckAdapter(datas)

    var page = 1

    override fun initClick() {
        // The id given to the listener is used as an index into datas, and the whole EndingCheck
        // goes to the detail screen under the "data" key, which EndingCheckDetailActivity reads
        // back.
        adapter.setOnItemClickListener { view, id ->
            startActivity<EndingCheckDetailActivity>("data" to datas[id])
        }
    }

    override fun initView() {
        setTitle("结业考核")
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onLoadMore() {
                page++
                getData()
            }

            override fun onRefresh() {
                page = 1
                getData()
            }

        })

        lvList.adapter = adapter
        getData()
    }

    private fun getData() {
        HttpManager.endingCheckList(page, name).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<EndingCheck>(this) {
                    override fun isShowToast(): Boolean = true
                    override fun onSuccess(total: Int, data: ArrayList<EndingCheck>) {
                        lvList.isRefreshing = false
                        if (page == 1) {
                            datas.clear()
                        }
                        if (total == 0) {
                            lvList.setLoadMoreText("暂无数据")
                        } else {
                            // The size check runs before appending, so a page that brings the list
                            // up to total is still added and only the next load-more lands here;
                            // e.g. total 3 with 3 items already loaded shows 没有更多 and appends
                            // nothing.
                            if (total == datas.size) {
                                lvList.setLoadMoreText("没有更多")
                            } else {
                                datas.addAll(data)
                            }
                        }
                        adapter.notifyDataSetChanged()

                        dismissDialog()
                    }

                    override fun onSuccess(successMsg: String, data: EndingCheck?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        super.onError(code, errorMsg)
                        lvList.isRefreshing = false
                        // Undoes the increment from onLoadMore so the next load-more requests the
                        // same page again.
                        if (page > 1) page--

                        dismissDialog()

                        // Session expired: drop the stored user and go back to login
                        if (errorMsg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            // LoginActivity is started after MainActivity so it ends up on top.
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()

                        }
                    }

                })
    }
}
