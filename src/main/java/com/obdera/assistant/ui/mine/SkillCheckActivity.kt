/*
 * Lists skill assessments page by page, with pull-to-refresh and load-more, and opens a detail
 * screen when a row is tapped. page and datas hold the shared state. Refresh resets page to 1,
 * load-more increments it, and getData requests that page and merges the result into datas for the
 * adapter. Which detail screen opens depends on whether the app user is a student.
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
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SkillCheckAdapter
import org.jetbrains.anko.startActivity

//技能考核
class SkillCheckActivity : TransparentStatusBarActivity() {

    private var name: String? = null

    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    val datas = arrayListOf<SkillCheck>()
    val adapter = SkillCheckAdapter(datas)
    var page = 1

    override fun setContentView() = R.layout.base_recyclerview_layout

    override fun initClick() {
        // Students go to SkillCheckDetailActivity and everyone else goes to
        // SkillCheckStudentActivity. Both receive the tapped item under "data", so datas[i] must
        // still match the row the adapter is showing.
        adapter.setOnItemClickListener { view, i ->
            if (HuachuangApp.isStudent)
                startActivity<SkillCheckDetailActivity>("data" to datas[i])
            else
                startActivity<SkillCheckStudentActivity>("data" to datas[i])
        }
    }

    override fun initView() {
        setTitle("技能考核")
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before fetching and is rolled back if the request
                // fails, so the next load-more retries that page.
                page++
                getData()
            }
        })
        lvList.adapter = adapter

        getData()
    }

    private fun getData() {
        defaultScheduler(HttpManager.skillCheckList(page, name)).subscribe(object : ResultDataSubscriber<SkillCheck>(this) {
            override fun onSuccess(count: Int, list: ArrayList<SkillCheck>) {
                lvList.setRefreshing(false)

                // On the first page the old rows are dropped before merging, so a refresh rebuilds
                // the list from scratch.
                if (page == 1) {
                    datas.clear()
                }
                // count is compared with the rows already held. Suppose the total is 25 and each
                // page returns 10: pages 1 to 3 grow datas to 10, 20 and 25. Page 4 then finds
                // count 25 equal to datas.size, so it shows the no-more text and adds nothing. A
                // count of 0 shows the empty text.
                if (count == 0)
                    lvList.setLoadMoreText("暂无数据")
                else if (count == datas.size)
                    lvList.setLoadMoreText("没有更多")
                else {
                    datas.addAll(list)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            // This overload only dismisses the dialog; the list changes only in the count-and-list
            // callback.
            override fun onSuccess(msg: String, data: SkillCheck?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                if (page > 1) page--
                lvList.setRefreshing(false)
                dismissDialog()
                // Uses the same session handling as SignDetailActivity: the stored userId is
                // removed and login opens on top of a freshly started MainActivity.
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }
}
