/*
 * Shows a rotation schedule list in one of two modes, chosen by the optional "studentId" intent
 * extra. Without the extra, the list is the user's own schedule and has a button that opens a
 * change request screen. With it, the list is that student's schedule under a details title.
 * initView sets up the pull-to-refresh list and makes the first getData call, which replaces the
 * whole backing list with the server response and notifies the adapter; page is only ever 1 here.
 */
package com.obdera.assistant.ui.work

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Row
import com.obdera.assistant.network.entity.Turn
import com.obdera.assistant.ui.work.adapter.TurnAdapter
import kotlinx.android.synthetic.main.activity_turn_schedule.*
import org.jetbrains.anko.startActivity

class TurnScheduleActivity : TransparentStatusBarActivity() {
    internal val datas=ArrayList<Row>()
    /**
     * Lazy, so studentId and the intent are read only once the activity exists; the flag is true
     * in the own-schedule mode.
     */
    internal val adapter by lazy { TurnAdapter(datas,studentId==null) }
    private val studentId by lazy { intent.getStringExtra("studentId") }
    private var page=1

    override fun initClick() {
        // Every row opens the same detail screen, and no row data is passed to it.
        adapter.setOnItemClickListener { _, _ ->
            startActivity<StudyDetailActivity>()
        }
    }

    override fun initView() {
        title = if (studentId==null)"轮转安排" else "详情"
        if (studentId==null) titleBar.addRightButton("轮转调整申请",clickListener = View.OnClickListener {
            startActivity<ChangeTurnActivity>()
        })
        // Top mode allows only pull-down refresh, which is why onLoadMore below does nothing.
        lv_list.mode=SwipeRefreshRecyclerLayout.Mode.Top
        lv_list.layoutManager= LinearLayoutManager(this)
        lv_list.onRefreshListener=object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page=1
                getData()
            }

            override fun onLoadMore() {
            }

        }
        lv_list.adapter=adapter
        getData()

    }
    private fun getData(){
        if (studentId==null){
            // A page size of 1000 asks for the whole schedule in one request, so each response
            // replaces datas rather than being appended to it.
            HttpManager.turnList(page,1000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<Any?>(this){
                    override fun onSuccess(data: Any?) {
                        val it=data as Turn?
                        lv_list.isRefreshing=false
                        if (it!=null){
                            val newData=it.list
                            if (newData!=null){
                                datas.clear()
                                datas.addAll(newData)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lv_list.isRefreshing=false
                    }

                })
        }else{
            HttpManager.turnList(page,1000,studentId)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<Any?>(this){
                    override fun onSuccess(data: Any?) {
                        val it=data as Turn?
                        lv_list.isRefreshing=false
                        if (it!=null){
                            val newData=it.list
                            if (newData!=null){
                                datas.clear()
                                datas.addAll(newData)
                                adapter.notifyDataSetChanged()
                                // The empty-data toast appears only in the student mode; the
                                // own-schedule branch shows an empty list with no message.
                                if (newData.isEmpty()) myToast("该学员暂无轮转信息")
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lv_list.isRefreshing=false
                    }

                })
        }

    }


    override fun setContentView() = R.layout.activity_turn_schedule
}
