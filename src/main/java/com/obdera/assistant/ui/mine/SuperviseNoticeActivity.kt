/*
 * Shows a paged, searchable list of supervision notices loaded through HttpManager.superviseList.
 * Every load goes through getData, which reads the shared page and name fields, so callers must
 * set those first. Refresh, search and a successful return from another screen reset page to 1,
 * while load-more increments it. Results are merged into datas, the same list the adapter holds,
 * and the adapter is then notified. A login-expired error clears the stored user id and opens the
 * login screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Supervise
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SuperviseAdapter

import java.util.ArrayList

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SuperviseNoticeActivity: TransparentStatusBarActivity() {

    /**
     * Resolved lazily because the view exists only after the layout from setContentView is
     * inflated.
     */
    private val lvList: SwipeRefreshRecyclerLayout by lazy { find<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    /**
     * Page requested by the next getData call; 1 means the list is replaced rather than appended
     * to.
     */
    var page = 1

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    private val datas = ArrayList<Supervise>()
    /**
     * The adapter wraps datas itself, so changes to datas show up after notifyDataSetChanged.
     */
    private val adapter = SuperviseAdapter(datas)
    /**
     * Search filter sent with each request; null when the search box was empty.
     */
    private var name: String?=null
    override fun initClick() {
        // Uses the same request code as the add button, so onActivityResult reloads after either
        // screen returns RESULT_OK.
        adapter.setOnItemClickListener { view, i ->
            startActivityForResult<SuperviseDetailActivity>(1,"data" to datas[i])
        }
    }

    override fun initView() {

        setTitle("督导通知")

        titleBar.addRightButton("添加") {
            startActivityForResult<AddSuperviseActivity>(1)
        }


        val etSearch = find<EditText>(R.id.et_search)
        etSearch.visible()
        // Returning false leaves the editor action to default handling as well.
        etSearch.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                name = etSearch.text.toString().let { if (it.isNotEmpty()) it else null }
                lvList.setRefreshing(true)
                page = 1
                getData()
            }
            false
        }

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

        val activity = this

        HttpManager.superviseList(page,name)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Supervise>(activity) {

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(total: Int, list: ArrayList<Supervise>) {
                        lvList.setRefreshing(false)
                        if (page == 1) {
                            datas.clear()
                        }

                        // Decides by the server's total after any page-1 clear. For example, with
                        // total 25 and 20 items already held, 25 ≠ 20 and the page is appended. A
                        // later call with 25 items held matches, so it only sets the end text and
                        // does not add the list.
                        when (total) {
                            0 -> {
                                lvList.setLoadMoreText("暂无数据")
                            }
                            datas.size -> lvList.setLoadMoreText("没有更多")
                            else -> datas.addAll(list)
                        }

                        adapter.notifyDataSetChanged()

                        activity.dismissDialog()

                    }

                    // Only dismisses the dialog; no list data is touched here.
                    override fun onSuccess(msg: String?, data: Supervise?) {
                        activity.dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.setRefreshing(false)
                        if (page > 1)
                            page -= 1
                        activity.dismissDialog()

                        // Login is started after MainActivity so that it sits on top of a new main
                        // screen, and the previously registered main activity is then finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            activity.startActivity<MainActivity>()
                            activity.startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }

                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code counts; only the result code decides whether to reload from page 1.
        if(resultCode== Activity.RESULT_OK){
            lvList.setRefreshing(true)
            page = 1
            getData()
        }
    }




}
