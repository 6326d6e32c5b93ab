/*
 * Shows a paged, searchable list of records fetched from the URL given in the launching intent.
 * The intent's title, url, status and startYear extras are read once, and status and startYear go
 * into every request body alongside the search text and page number sent through
 * HttpManager.queryByPage. A search, a pull-to-refresh and a RESULT_OK from a returning activity
 * all reset to page 1 and reload, while loading more moves to the next page. Each returned row
 * gets name and info fields before ListCellAdapter shows the shared datas list.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ListCellAdapter
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import androidx.recyclerview.widget.LinearLayoutManager

class ExamAccessListActivity : TransparentStatusBarActivity(){
    private val titleName: String? by lazy { intent.getStringExtra("title") }
    private val url: String? by lazy { intent.getStringExtra("url") }
    private val makeUpExamination: String? by lazy { intent.getStringExtra("status") }
    private val startYear: String? by lazy { intent.getStringExtra("startYear") }
    /**
     * Search text for the query; null rather than an empty string when the box is blank.
     */
    private var name: String? = null
    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    private val datas= ArrayList<JsonObject>()
    private val adapter = ListCellAdapter(datas)
    /**
     * Page numbers start at 1. A failed load-more steps this back so the next attempt asks for the
     * same page again.
     */
    private var page=1
    override fun setContentView(): Int=R.layout.base_recyclerview_layout

    override fun initClick() {
        adapter.setOnItemClickListener { _, _ ->
        }
    }

    override fun initView() {
        setTitle(titleName)
        val etSearch = findViewById<EditText>(R.id.et_search)
        etSearch.visible()
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                hideInputMethod()
                name = etSearch.text.toString()
                // toString never returns null, so the !! holds here.
                if(name!!.isEmpty()) {
                    name = null
                }
                lvList.setRefreshing(true)
                page = 1
                getData()
            }
            // Returning false leaves the editor action to its default handling even after a
            // search.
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
        val obj= JSONObject()
        obj.put("makeUpExamination",makeUpExamination)
        obj.put("startYear",startYear)

        HttpManager.queryByPage(url!!, page, name = name, params = obj)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(t: Int, data: ArrayList<JsonObject>) {
                    lvList.setRefreshing(false)
                    // The first page replaces the list and later pages append to it.
                    if (page == 1) {
                        datas.clear()
                    }
                    // staff rows show their score, student rows their check date
                    data.forEach {
                        if(it.get("staffName")!=null){
                            it.add("name",it.get("staffName"))
                            it.add("info",it.get("score"))
                        }else{
                            it.add("name",it.get("studentName"))
                            it.add("info",it.get("checkDate"))
                        }

                    }
                    // t is compared with datas.size after the page-1 clear. For example, if t is
                    // 20 and 20 rows are already shown, the text switches to "no more" and this
                    // batch is not appended. If t is 0, the empty-list text is shown.
                    if (t == 0) {
                        lvList.setLoadMoreText("暂无数据")
                    } else if (t == datas.size) {
                        lvList.setLoadMoreText("没有更多")
                    } else {
                        datas.addAll(data)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonObject?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lvList.setRefreshing(false)
                    // For example, if page 3 fails, page goes back to 2, so the next load-more
                    // asks for 3 again.
                    if (page > 1)
                        page -= 1
                    dismissDialog()
                    // This message clears the saved userId. It then starts MainActivity with
                    // LoginActivity above it and finishes the main activity the app has recorded.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves the list unchanged.
        if (resultCode==Activity.RESULT_OK) {
            lvList.setRefreshing(true)
            page = 1
            getData()
        }
    }
}
