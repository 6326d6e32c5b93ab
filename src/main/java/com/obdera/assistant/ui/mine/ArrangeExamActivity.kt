/*
 * Shows a paged, pull-to-refresh list of exam plans that can be filtered by a name typed in the
 * search box. Every load goes through getData, which requests the current page and name and hands
 * the response to ArrangeExamRequestSubscriber. That subscriber reads and changes this activity's
 * page, datas, adapter and lvList, so page must be set before each call. Refreshing, or coming
 * back from the add screen with RESULT_OK, resets page to 1. Load-more increments it, and tapping
 * an item opens its detail screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.mine.adapter.ExamPlanAdapter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ArrangeExamActivity : TransparentStatusBarActivity() {

    val lvList: SwipeRefreshRecyclerLayout by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList)
    }
    /**
     * The adapter holds this same list, so the subscriber clears and fills it in place and then
     * notifies the adapter.
     */
    val datas = ArrayList<Exam>()
    val adapter = ExamPlanAdapter(datas)
    /**
     * One-based page sent with each request; the value 1 makes the subscriber clear the list
     * before filling it.
     */
    var page = 1
    override fun setContentView(): Int = R.layout.base_recyclerview_layout
    override fun initClick() {
        // The tapped exam is passed under the key "data".
        adapter.setOnItemClickListener { v, position ->   startActivity<ExamPlanDetailActivity>("data" to datas[position]) }
    }

    override fun initView() {
        setTitle("安排考试")
        titleBar.addRightButton("添加", onClickListener = View.OnClickListener {
            // Request code 1; onActivityResult reloads on RESULT_OK without checking the request
            // code.
            startActivityForResult<AddExamActivity>(1)
        })
        lvList.layoutManager = LinearLayoutManager(this)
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
        lvList.adapter = adapter
        getData()
        val et = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        et.visible()
        et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val manager = et.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager
                        .hideSoftInputFromWindow(this@ArrangeExamActivity.currentFocus
                                .windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS)
                val s = et.text.toString()
                // An empty query becomes null, so the next request carries no name filter.
                name = if (s.isEmpty()) null else s
                page = 1
                showDialog()
                getData()
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
    }

    /**
     * Current search filter, null until a non-empty search is submitted; it stays in place across
     * refreshes and paging.
     */
    private var name: String? = null
    private fun getData() {
        val flowable = HttpManager.planList(name,page)
        defaultScheduler(flowable).subscribe(ArrangeExamRequestSubscriber(this,true,this,this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            lvList.isRefreshing = true
            page = 1
            getData()
        }
    }


}
