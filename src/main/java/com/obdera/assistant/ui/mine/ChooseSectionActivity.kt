/*
 * Shows a searchable, paged list of sections from HttpManager.superviseSectionList and lets the
 * user tick several, then returns the ticked ones to the caller. Sections passed in under "data"
 * start out ticked. Tapping a row toggles it in the adapter's checked collection, and the
 * title-bar confirm button sends that collection back under "data" with RESULT_OK. The page and
 * name fields are shared state: a search resets page to 1, load-more increases it, a failed
 * request rolls it back, and getData reads both on each call.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ChooseSectionAdapter
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity

//选择科室
class ChooseSectionActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_list_seacher
    }
    private val sections:ArrayList<SuperviseSchedule> by lazy {
        // Read lazily on first access in initView; the caller must put an ArrayList of
        // SuperviseSchedule under "data" or this cast fails.
        intent.getSerializableExtra("data") as ArrayList<SuperviseSchedule>
    }
    val datas=ArrayList<SuperviseSchedule>()
    val adapter by lazy {
        ChooseSectionAdapter(datas)
    };
    var page = 1
    private var name:String?=null
    override fun initClick() {
        adapter.setOnItemClickListener { v, p ->
            if (adapter.checked.contains(datas[p])){
                adapter.checked.remove(datas[p])
            }else{
                adapter.checked.add(datas[p])
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        setTitle("选择科室")
        titleBar.addRightButton("确定", onClickListener = View.OnClickListener {
            // Confirming needs at least one ticked section; otherwise a toast is shown and the
            // screen stays open.
            if (adapter.checked.isEmpty()){
                myToast("请至少选择一个科室")
            }else{
                val intent = Intent()
                intent.putExtra("data",adapter.checked)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏键盘
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val s=et_search.text.toString()
                // A blank query is sent as null rather than an empty string, and the list restarts
                // from page 1.
                name = if (s.isNotEmpty()) s else null
                page = 1
                getData()
            }
            false
        }
        lv_list.layoutManager= LinearLayoutManager(this)
        // Only pull-up loading is enabled, which is why onRefresh is empty.
        lv_list.mode= SwipeRefreshRecyclerLayout.Mode.Bottom
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onLoadMore() {
                page++
                getData()
            }

            override fun onRefresh() {
            }

        })
        // Ticked state is seeded before the first fetch, so incoming selections persist across
        // paging and searches.
        adapter.checked.addAll(sections)
        lv_list.adapter=adapter
        getData()
    }
    private fun getData(){
        HttpManager.superviseSectionList(page,name).defaultScheduler().subscribe(object : ResultDataSubscriber<SuperviseSchedule>(this) {
            override fun onSuccess(total: Int, list: ArrayList<SuperviseSchedule>) {
                lv_list.isRefreshing=false
                // Page 1 replaces the list; later pages append to it.
                if (page==1){
                    datas.clear()

                }
                if (total==0){
                    lv_list.loadMoreText="暂无可选科室"
                }else if (total==datas.size){
                    lv_list.loadMoreText="没有更多"
                }else {
                    datas.addAll(list)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String, data: SuperviseSchedule) {
                dismissDialog()
            }

            override fun isShowToast()=true


            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.isRefreshing=false
                // Rolling the page back means the next load-more requests the same page again.
                if (page > 1)
                    page--
                dismissDialog()
                // On the session-expired message, the stored userId is removed and MainActivity
                // then LoginActivity are started so login is on top; the recorded main activity is
                // finished.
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
