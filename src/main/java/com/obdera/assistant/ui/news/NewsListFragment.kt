/*
 * Shows one category's news as a paged, pull-to-refresh list, taking the category id from the "id"
 * argument that newInstance sets. Refresh resets page to 1 and load-more advances it. Each getData
 * call sends page and id to the list request, and NewsListSubscriber then clears or extends datas
 * and refreshes the adapter. Setup runs on first visibility, after the view exists, which lvList's
 * lazy lookup needs.
 */
package com.obdera.assistant.ui.news

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.News
import com.obdera.assistant.ui.news.adapter.NewsAdapter
import java.io.Serializable
import org.jetbrains.anko.bundleOf

/**
 * 新闻列表
 */
class NewsListFragment : BaseFragment() {
    override fun contentViewId() = R.layout.base_recyclerview_layout

    /**
     * Resolved on first access through view!!, so it must not be read before the view is created.
     */
    val lvList by lazy { view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    internal val datas = ArrayList<News>()
    internal val adapter by lazy {
        NewsAdapter(datas)
    }
    internal var page = 1
    private val id by lazy {
        // A missing argument gives an empty id.
        arguments?.getString("id").orEmpty()
    }

    override fun onFirstVisibleToUser() {
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lvList.adapter = adapter
        lvList.layoutManager = LinearLayoutManager(activity)
        lvList.onRefreshListener = object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Incremented before the request; NewsListSubscriber rolls it back if the request fails.
                page += 1
                getData()
            }

        }

        getData()
        adapter.setOnItemClickListener { _, position ->
            val intent = Intent(context, NewsDetailActivity::class.java)
            // The item is cast to Serializable so it can travel in the intent under "data".
            intent.putExtra("data", datas[position] as Serializable)
            startActivity(intent)
        }
    }

    private fun getData() {
        HttpManager.newsList(page, id).defaultScheduler().subscribe(
                NewsListSubscriber(this, true, this, this, this)
        )
    }

    companion object {
        fun newInstance(id: String) = NewsListFragment().apply {
            arguments = bundleOf("id" to id)
        }
    }
}
