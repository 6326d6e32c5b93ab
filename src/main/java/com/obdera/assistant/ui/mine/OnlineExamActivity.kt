package com.obdera.assistant.ui.mine

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.defaultScheduler

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ExamAdapter

import org.jetbrains.anko.startActivity

class OnlineExamActivity : TransparentStatusBarActivity() {

    val datas = ArrayList<Exam>()
    val adapter = ExamAdapter(datas)
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    var page=1
    private var name:String?=null
    private var state=0
    override fun setContentView() = R.layout.base_recyclerview_layout

    override fun initView() {
        setTitle("在线考试")
        titleBar.addRightButton("我的考试", onClickListener = View.OnClickListener {
            startActivity<MyExamActivity>()
        })
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.adapter = adapter
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number is advanced before the request is sent. getData always reads the
                // current value of page.
                page++
                getData()
            }
        })
        lvList.adapter = adapter
        val et = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        et.visible()
        et.setOnEditorActionListener { v, actionId, event ->
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                val imm=et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
                val name=et.text.toString()
                // An empty search box becomes null, so the request carries no name filter.
                this.name=if(name.length>0) name else null
                showDialog()
                getData()
            }
            // Returning false means the action is not marked as consumed.
            return@setOnEditorActionListener false
        }

    }

    private fun getData(){
        HttpManager.onlineList(page,name,state)
            .defaultScheduler()
            .subscribe(object: ResultDataSubscriber<Exam>(this){
                override fun onSuccess(pages: Int, datas: ArrayList<Exam>) {
                    lvList.isRefreshing = false
                    // A first-page result replaces the list rather than extending it. This is how
                    // refresh, search and resume avoid duplicated rows.
                    if(page==1){
                        this@OnlineExamActivity.datas.clear()
                    }
                    when {
                        // A count of zero leaves the list as cleared above and shows the
                        // empty-state text.
                        pages==0 -> lvList.setLoadMoreText("暂无数据")
                        // When the result count equals the number of rows already shown, nothing
                        // is appended and the footer reads "no more".
                        pages == this@OnlineExamActivity.datas.size -> lvList.setLoadMoreText("没有更多")
                        else -> {
                            this@OnlineExamActivity.datas.addAll(datas)
                        }
                    }

                    adapter.notifyDataSetChanged()

                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(message: String, data: Exam) {
                    dismissDialog()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    lvList.isRefreshing = false
                    if (page > 1) page--
                    dismissDialog()
                    // On this session-expired message the stored user id is dropped, so the user
                    // counts as logged out.
                    if (message == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        // Login is started after MainActivity so that it sits on top of it.
                        startActivity<LoginActivity>()
                        // Finishes the MainActivity instance held by the app.
                        HuachuangApp.mainActivity?.finish()

                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Every return to this screen reloads from page 1, so edits made elsewhere, such as in
        // MyExamActivity, show up.
        lvList.isRefreshing = true
        page=1
        getData()
    }
    override fun initClick() {
    }
}
