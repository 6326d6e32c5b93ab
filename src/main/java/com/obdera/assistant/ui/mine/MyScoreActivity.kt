/*
 * Shows a swipe-refreshable list of Score entries that loads one page at a time. Pull-to-refresh
 * resets the page to 1, and load-more advances the page before each getData call. The activity
 * holds the page counter, the datas list and its adapter. MyScoreRequestSubscriber fills datas,
 * sets the footer text and steps the page back after a failure, so those members are public.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Score
import com.obdera.assistant.ui.mine.adapter.ScoreAdapter

class MyScoreActivity : TransparentStatusBarActivity() {


    override fun setContentView() = R.layout.base_recyclerview_layout
    val datas = ArrayList<Score>()
    /**
     * The adapter wraps this same datas instance, so changes the subscriber makes to datas appear
     * once notifyDataSetChanged runs.
     */
    val adapter = ScoreAdapter(datas)
    val lvlist: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }

    var page = 1
    override fun initClick() {


    }

    override fun initView() {
        setTitle("成绩查询")

        lvlist.layoutManager = LinearLayoutManager(this)
        lvlist.adapter = adapter
        lvlist.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Advanced before the request; MyScoreRequestSubscriber steps it back if that request fails.
                page+=1
                getData()
            }

        })
        getData()

    }

    private fun getData() {
        HttpManager.myScoreList(page).defaultScheduler().subscribe(MyScoreRequestSubscriber(this, true, this, this, this))
    }
}
