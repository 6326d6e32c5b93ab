/*
 * Lets the user choose a task type from a server-loaded list. The request fills the parallel datas
 * and strings lists through TaskTypeSubscriber. A tap returns the chosen name and id to the caller
 * and closes the screen.
 */
package com.obdera.assistant.ui.work

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TaskType
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

class TaskTypeActivity: TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    val lvList by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList)
    }

    /**
     * datas and strings must stay index-aligned, because a tapped position reads from both.
     */
    val datas = ArrayList<TaskType>()
    /**
     * Holds the display names the adapter shows.
     */
    val strings = ArrayList<String>()
    val adapter by lazy { CenterTextAdapter(strings) }

    override fun initView() {
        setTitle("选择类型")
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)
        getData()
    }

    override fun initClick() {
        // The position indexes both lists.
        adapter.setOnItemClickListener { view, pos ->
            setResult(RESULT_OK, intent
                .putExtra("name", strings[pos])
                .putExtra("id", datas[pos].id))
            finish()
        }
    }

    private fun getData() {
        // The dialog shown here is dismissed by TaskTypeSubscriber on success and on error.
        showDialog()
        HttpManager.taskTypes(1, 1000)
            .defaultScheduler()
            .subscribe(TaskTypeSubscriber(this, true, this, this))

    }
}
