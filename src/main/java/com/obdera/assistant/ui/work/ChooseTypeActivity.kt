/*
 * Shows the leave types fetched from the server in one list and returns the tapped one to the
 * caller. initView turns off refresh and paging and calls getData, which asks for page 1 with size
 * 1000 and replaces the parallel lists datas and strings on success. The click handler reads both
 * lists at the same index.
 */
package com.obdera.assistant.ui.work

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.LeaveType
import com.obdera.assistant.network.entity.LeaveTypeList
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

class ChooseTypeActivity : TransparentStatusBarActivity() {
    private val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById(R.id.lv_list) as SwipeRefreshRecyclerLayout }
    internal val datas = ArrayList<LeaveType>()
    internal val strings = ArrayList<String>()
    private val adapter: CenterTextAdapter by lazy { CenterTextAdapter(strings) }

    override fun initClick() {
        // Returns name, id, maxDay under the key day, code and attachFlag on the starting intent
        // with RESULT_OK.
        adapter.setOnItemClickListener { _, i ->
            setResult(Activity.RESULT_OK, this.intent.putExtra("name", strings[i])
                    .putExtra("id", datas[i].id).putExtra("day", datas[i].maxDay)
                    .putExtra("code", datas[i].code).putExtra("attachFlag", datas[i].attachFlag))
            finish()
        }
    }

    override fun initView() {
        setTitle("请假类型")
        this.lvList
                .layoutManager = LinearLayoutManager(this)
        // Mode.None turns off pull-to-refresh and load-more, so the single request below is the
        // only load.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.adapter = adapter
        getData()
    }

    override fun setContentView() = R.layout.base_recyclerview_layout
    private fun getData() {
        showDialog()
        val apply = HttpManager.leavetype(1, 1000)
        apply.defaultScheduler().subscribe(object : ResultCommonSubscriber<LeaveTypeList>(this) {
            override fun onSuccess(data: LeaveTypeList?) {
                dismissDialog()
                // A null body only closes the dialog and leaves the current rows in place;
                // otherwise both lists are cleared and refilled from rows in the same order.
                if (data != null) {
                    datas.clear()
                    strings.clear()
                    val rows = data.rows
                    datas.addAll(rows)
                    strings.addAll(rows.map { it.name })
                    adapter.notifyDataSetChanged()
                    // With no rows the list stays empty and the load-more text shows the no-types
                    // message instead.
                    if (datas.isEmpty()) lvList.setLoadMoreText("没有可选类型")
                }
            }

            // Only defers to the base handler, so the list keeps its previous contents.
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }
}
