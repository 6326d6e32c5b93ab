/*
 * Fetches activity forms once through HttpManager.activityForms and lists their names without
 * pull-to-refresh. When a row is tapped, the chosen form's name and id go back to the caller as an
 * OK result, and the screen closes. ChooseFormSubscriber fills datas and strings and then
 * refreshes the adapter.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import org.jetbrains.anko.find

class ChooseActivityFormActivity : TransparentStatusBarActivity() {

    /**
     * This lazy lookup works only after setContentView has inflated the layout.
     */
    private val lvList by lazy { find<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    /**
     * datas and strings stay parallel, so adapter position pos is the name of datas[pos]. They are
     * internal so that the subscriber can fill them.
     */
    internal val datas = arrayListOf<CommonType>()
    internal val strings = arrayListOf<String>()
    internal val adapter by lazy { CenterTextAdapter(strings) }

    override fun initClick() {
        // The incoming intent is reused as the result data.
        adapter.setOnItemClickListener { _, pos -> setResult(Activity.RESULT_OK, intent.putExtra("name", datas[pos].name).putExtra("id", datas[pos].id)).run { finish() } }
    }

    override fun initView() {
        setTitle("选择活动形式")

        lvList.layoutManager = LinearLayoutManager(this)
        // Mode.None turns off refresh and load-more, so getData runs only from initView.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.adapter = adapter

        getData()
    }

    private fun getData() {
        HttpManager
                .activityForms()
                .defaultScheduler()
                .subscribe(object : ChooseFormSubscriber(this, true, this, this@ChooseActivityFormActivity) {

                })
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout
}
