/*
 * Lets the user pick several question types from a paged, searchable server list and returns the
 * picked set. The selection starts from the "data" extra, taps toggle items in the adapter's
 * checked list, and the title-bar confirm button sends that list back as the "data" result. Search
 * and pull-to-refresh reset page to 1 before calling getData, and load-more increments it.
 * getData's callback replaces or appends rows in datas, the list the adapter was built on. A
 * login-expired error clears the stored userId and opens the login screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.QuestionType
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.QuestionTypeAdapter

import java.io.Serializable

import org.jetbrains.anko.startActivity

class QuestionTypeActivity : TransparentStatusBarActivity() {
    private var name: String? = null

    internal val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = ArrayList<QuestionType>()
    internal val adapter = QuestionTypeAdapter(datas)
    /**
     * Read once in initView to preload the adapter's checked list; the extra is cast to an
     * ArrayList of QuestionType.
     */
    private val checked by lazy { intent.getSerializableExtra("data") as ArrayList<QuestionType> }

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            if (adapter.checked.contains(datas[position]))
                adapter.checked.remove(datas[position])
            else adapter.checked.add(datas[position])
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {

        setTitle("选择题型")
        titleBar.addRightButton("确定", 0, View.OnClickListener {
            // An empty selection is refused with a toast and the screen stays open.
            if (adapter.checked.size < 1) {
                myToast("请选择题型")
                return@OnClickListener
            }
            // The incoming intent is reused as the result, its "data" extra overwritten with the
            // current selection.
            setResult(Activity.RESULT_OK, intent.putExtra("data", adapter.checked as Serializable))
            finish()
        })
        val etSearch = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        visible(etSearch)
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val manager = etSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val s = etSearch.text.toString()
                // An empty field sets name to null rather than an empty string; page goes back to
                // 1 so onSuccess clears the old rows.
                name = if (s.isNotEmpty()) s else null
                showDialog()
                page = 1
                getData()
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            return@setOnEditorActionListener false
        }
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page += 1
                getData()
            }
        })
        lvList.setAdapter(adapter)
        // Preselected items are added before the first fetch so matching rows show as checked.
        adapter.checked.addAll(checked)
        getData()

    }

    /**
     * Shared by search, refresh and load-more; onSuccess reads it to decide whether to clear
     * datas.
     */
    private var page = 1
    private fun getData() {
        HttpManager.getQuestionType(page, name)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<QuestionType>(this) {

                    override fun onSuccess(count: Int, list: ArrayList<QuestionType>) {
                        lvList!!.isRefreshing = false
                        // Example: count 25 with 20 rows loaded appends the list; the next
                        // load-more finds count equal to datas.size (25) and only shows the
                        // no-more text, dropping the list. A count of 0 shows the empty text and
                        // adds nothing.
                        if (page == 1)
                            datas.clear()
                        if (count == 0)
                            lvList!!.setLoadMoreText("暂无数据")
                        else if (count == datas.size)
                            lvList!!.setLoadMoreText("没有更多")
                        else datas.addAll(list)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // The single-item callback only closes the loading dialog.
                    override fun onSuccess(msg: String, data: QuestionType) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList!!.isRefreshing = false
                        if (page > 1)
                            page -= 1
                        dismissDialog()
                        // Matched on the exact message text: removes userId, opens MainActivity
                        // then LoginActivity on top of it, and finishes whatever
                        // HuachuangApp.mainActivity holds.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }


    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }
}
