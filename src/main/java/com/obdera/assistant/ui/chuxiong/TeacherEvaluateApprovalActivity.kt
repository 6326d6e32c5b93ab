/*
 * Shows a pageable, searchable list of evaluations awaiting review, filtered by the "type" extra
 * from the launching intent. Pull-to-refresh, load-more, the search box and a returning detail
 * screen all set the shared page counter and then call getData. getData fetches that page with the
 * current name keyword and merges the result into datas. The adapter wraps that same datas list,
 * so a successful load ends with notifyDataSetChanged. An expired login clears the stored user id
 * and sends the user to the login screen.
 */
package com.obdera.assistant.ui.chuxiong

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.chuxiong.adapter.TeacherEvaluateApprovalAdapter
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TeacherEvaluateApprovalActivity :TransparentStatusBarActivity(){
    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    val lvList by lazy {
        find<SwipeRefreshRecyclerLayout>(R.id.swipe_target)
    }
    private val typeCode by lazy {
        intent.getStringExtra("type")
    }
    /**
     * Search keyword set from the search box; null means no keyword is sent with the request.
     */
    private var name :String? = null
    val datas = arrayListOf<Evaluate>()
    /**
     * The adapter holds the same datas instance, so clearing or adding to datas changes the rows
     * shown once the adapter is notified.
     */
    val adapter = TeacherEvaluateApprovalAdapter(datas)
    /**
     * Page number starting at 1, shared by every loading path; onSuccess treats page 1 as a fresh
     * load.
     */
    var page = 1
    override fun initClick() {
        // Opens the detail screen for the tapped item; a RESULT_OK coming back reloads the list
        // from page 1.
        adapter.setOnItemClickListener{v,position ->
            startActivityForResult<EvaluateApprovalDetailActivity>(1 ,"data" to datas[position])
        }

    }

    override fun initView() {
        setTitle("评价审核")
        lvList.layoutManager =LinearLayoutManager(this)
        lvList.setOnRefreshListener(object :SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onLoadMore() {
                // The page is advanced before the request and is stepped back if the request
                // fails.
                page ++
                getData()
            }

            override fun onRefresh() {
                page = 1
                getData()
            }

        })
        lvList.adapter =adapter
        getData()

        val et = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        et.visible()
        et.setOnEditorActionListener{v,actionId, event ->
            if (actionId==EditorInfo.IME_ACTION_SEARCH){
                val imm =et.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! throws if no view currently has focus.
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val s = et.text.toString()
                // An empty box sets name to null, which drops any earlier keyword.
                name =if (s.isNotEmpty()) s else null
                showDialog()
                // The page is reset here, so a new search always starts from the first page.
                page = 1
                getData()
            }
            // Returning false leaves the editor action unconsumed.
            return@setOnEditorActionListener false
        }
    }

    private fun getData(){
        HttpManager.listApprovalEvaluateList(name,typeCode,page)
                .defaultScheduler()
                .subscribe(object :ResultDataSubscriber<Evaluate>(this){
                    override fun onSuccess(count: Int, list: ArrayList<Evaluate>) {
                        lvList.setRefreshing(false)
                        // On the first page the old rows are dropped before the new ones are
                        // added, so refresh and search replace the list instead of extending it.
                        if (page==1)
                            datas.clear()
                        // count is compared with the records already shown to detect the last page
                        if(count==0)
                            lvList.setLoadMoreText("暂无更多数据")
                        else if (count==datas.size)
                            lvList.setLoadMoreText("没有更多")
                        else
                            datas.addAll(list)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // For a single-object result this only closes the progress dialog and leaves
                    // the list unchanged.
                    override fun onSuccess(msg: String?, data: Evaluate?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        if (page > 1)
                            page--
                        lvList.setRefreshing(false)
                        dismissDialog()
                        // An expired session is detected by the server's message text. The stored
                        // userId is removed, MainActivity and LoginActivity are started, and the
                        // activity held in HuachuangApp.mainActivity is finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })

    }

    /**
     * Only resultCode is checked, so any screen returning RESULT_OK triggers a reload from page 1
     * with the refresh spinner shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode== Activity.RESULT_OK){
            lvList.setRefreshing(true)
            page =1
            getData()
        }
    }
}
