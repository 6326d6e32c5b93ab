/*
 * Shows a paged, searchable list of exam papers from the server and hands the picked paper back to
 * the calling screen. initView connects pull-to-refresh, load-more and the search box to getData,
 * which requests the current page with the current name filter. onSuccess fills datas and strings
 * side by side, and strings is the list the adapter shows. Because page and name are shared state
 * that every request reads, they are set before each getData call. Tapping a row returns the
 * paper's title and id and closes the screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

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
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import org.jetbrains.anko.startActivity

class PaperListActivity : TransparentStatusBarActivity() {

    override fun initView() {
        setTitle("选择试卷")
        titleBar.addRightButton("添加",
            listener =  View.OnClickListener {
                startActivity<AddExamActivity>()
            }
        )
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh starts again at page 1, so onSuccess clears the old rows before adding
                // new ones.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Load-more asks for the next page; its rows are appended, because onSuccess
                // clears only on page 1.
                page++
                getData()
            }

        })
        lvList.adapter = adapter
        findViewById<EditText>(cn.sinata.xldutils.R.id.et_search).apply {
            visible()
            setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // currentFocus!! expects some view, normally this search field, to hold
                        // focus when the search key is pressed.
                        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                        val searchText = text.toString()
                        // An empty box sets name to null, so the request carries no name filter.
                        name = if (searchText.isNotEmpty()) searchText else null
                        // The spinner is shown and paging restarts, so the search results replace
                        // the list instead of joining it.
                        lvList.isRefreshing = true
                        page = 1
                        getData()
                    }
                    // Returning false leaves the action unconsumed, so the default editor handling
                    // still runs.
                    return false
                }
            })
        }
        // The first load uses page 1 and no filter.
        getData()
    }

    override fun initClick() {
        // strings and datas are filled together in the same order, so one position indexes both
        // lists.
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, intent.putExtra("name", strings[position])
                .putExtra("id", datas[position].id))
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    /**
     * datas holds the Exam objects and strings their titles; the adapter reads strings directly,
     * so every change is followed by notifyDataSetChanged.
     */
    val datas = arrayListOf<Exam>()
    val strings = arrayListOf<String>()
    private val adapter = CenterTextAdapter(strings)
    private var page = 1

    private var name: String? = null

    private fun getData() {
        HttpManager.paperList(page, name)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Exam>(this){
                override fun isShowToast(): Boolean = true
                override fun onSuccess(count: Int, list: ArrayList<Exam>) {
                    lvList.setRefreshing(false)
                    if (page == 1) {
                        datas.clear()
                        strings.clear()
                    }
                    // On page 1 datas is cleared first, so a count of 0 shows the empty text. With
                    // count 25 and 25 rows already loaded, a further page shows the no-more text
                    // and appends nothing.
                    if (count == 0) {
                        lvList.setLoadMoreText("暂无可选试卷")
                    } else if (count == datas.size) {
                        lvList.setLoadMoreText("没有更多")
                    } else{
                        datas.addAll(list)
                        strings.addAll(list.map { t -> t.title })
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }
                // The single-item callback only closes the loading dialog.
                override fun onSuccess(msg: String?, data: Exam?) {
                    dismissDialog()
                }
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    if (page > 1) page--
                    lvList.setRefreshing(false)
                    dismissDialog()
                    // When the message matches the logged-out text, the stored userId is removed
                    // and MainActivity is opened with LoginActivity on top. The MainActivity
                    // instance held by HuachuangApp is then finished.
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
