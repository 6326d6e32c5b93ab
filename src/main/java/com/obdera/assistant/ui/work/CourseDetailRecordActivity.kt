/*
 * Shows a paged, pull-to-refresh list of lesson records for the id passed in the launching intent.
 * The refresh and load-more callbacks set the shared page counter and call getData. Its success
 * handler replaces or extends datas, which the adapter reads. Its error handler rolls the counter
 * back and sends an expired session to the login screen.
 */
package com.obdera.assistant.ui.work

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.LessonRecord
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.LessonRecordAdapter

import org.jetbrains.anko.startActivity

class CourseDetailRecordActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.base_recyclerview_layout
    /**
     * Owned here and shared with the adapter; it is changed in place, so every change needs
     * adapter.notifyDataSetChanged().
     */
    val datas=ArrayList<LessonRecord>()
    val adapter:LessonRecordAdapter by lazy { LessonRecordAdapter(datas) }
    val lvRecord:SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvRecord) }
    private val id by lazy {
        intent.getStringExtra("id")
    }
    override fun initView() {
        setTitle("上课记录")
        lvRecord.setLayoutManager(LinearLayoutManager(this))
        lvRecord.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh restarts from the first page, which makes getData clear datas.
                page=1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lvRecord.adapter=adapter
        lvRecord.isRefreshing=true
        getData()
    }
    /**
     * Page being requested, starting at 1; shared by both listeners and both result handlers.
     */
    var page=1
    private fun getData() {
        HttpManager.lessonRecords(id,page).defaultScheduler().subscribe(object:ResultDataSubscriber<LessonRecord>(this){
            override fun onSuccess(total: Int, list: ArrayList<LessonRecord>) {
                lvRecord.isRefreshing=false
                if(page==1){
                    datas.clear()
                }
                // The total is compared with the rows held before this page's list is added. A
                // total of 0 shows the empty text, and equality shows the no-more text without
                // adding list.
                if(total==0){
                    lvRecord.setLoadMoreText("暂无上课记录")
                }else if(total==datas.size){
                    lvRecord.setLoadMoreText("没有更多")
                }else{
                    datas.addAll(list)
                }
            adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: LessonRecord?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // Undoes the load-more increment so the same page is asked for again: a failed
                // page 3 leaves page at 2, and the next load-more requests 3 again.
                if (page > 1) {
                    page--
                }
                lvRecord.isRefreshing=false
                dismissDialog()
                // On the session-expired message, the stored userId is removed, MainActivity and
                // then LoginActivity are started, and the app's held main activity is finished.
                if (msg=="未登录或登录失效"){
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    override fun initClick() {
    }

}
