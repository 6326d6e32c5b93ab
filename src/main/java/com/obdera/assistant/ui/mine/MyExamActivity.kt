/*
 * Lists the user's exams page by page, with an optional name filter typed into the search box. The
 * search action, pull-to-refresh and load-more all lead to getData, which sends the shared page
 * and name fields to HttpManager.myExam. A reply for page 1 clears datas before new rows go in, so
 * refresh and search replace the list while later pages append. The code in a list reply is
 * compared with the rows already held, to tell an empty result from the end of the list. On error,
 * the page counter is stepped back.
 */
package com.obdera.assistant.ui.mine

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.MyExamAdapter
import org.jetbrains.anko.startActivity

class MyExamActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    internal val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<Exam>()
    internal val adapter = MyExamAdapter(datas)
    internal var page = 1
    private var name: String? = null
    override fun initClick() {
        adapter.setOnItemClickListener { _view, position ->
        }
    }

    override fun initView() {
        title = "我的考试"
        val tvSearch: EditText = findViewById(cn.sinata.xldutils.R.id.et_search);tvSearch.visible()
        tvSearch.setOnEditorActionListener { _view, actionId, _event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                val text = tvSearch.text.toString()
                // Searching with an empty box sets name back to null, so later refreshes and
                // load-more pages also run without the earlier filter.
                name = if (text.isNotEmpty()) text else null
                lvList.isRefreshing = true
                page = 1
                getData()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number advances before the request and is decreased again if it fails.
                page++
                getData()
            }
        })
        lvList.setAdapter(adapter)

        getData()
    }


    private fun getData() {


        HttpManager.myExam(page,name).defaultScheduler().subscribe(object: ResultDataSubscriber<Exam>(this) {
            override fun onSuccess(msg: String?, data: Exam?) {
                dismissDialog()
            }

            override fun onSuccess(code: Int, list: ArrayList<Exam>) {
                lvList.isRefreshing = false
                // Clearing before the checks below makes datas.size zero on a first page, so a
                // refresh or search never keeps old rows.
                if (page == 1) {
                    datas.clear()
                }
                // code is treated as a total row count. 0 means nothing to show. A value equal to
                // datas.size means everything is already loaded: for example, code 12 with 12 rows
                // held after earlier pages skips appending the new list and shows "没有更多" (no
                // more).
                if (code == 0) {
                    lvList.setLoadMoreText("暂无数据")
                } else if (code == datas.size) {
                    lvList.setLoadMoreText("没有更多")
                } else {
                    datas.addAll(list)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun isShowToast() = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // Page 1 is never decremented, so a failed refresh or search keeps page at 1.
                if (page > 1) {
                    page--
                }
                lvList.isRefreshing = false
                dismissDialog()
                // The stored "userId" is dropped, then MainActivity and LoginActivity are started
                // in that order, so the login screen ends up on top.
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
