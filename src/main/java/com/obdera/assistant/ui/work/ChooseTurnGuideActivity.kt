/*
 * Loads one unpaged list of departments and returns the tapped one to the caller. getData fetches
 * page 1, and ChooseTurnGuideActivityDataSubscriber fills `datas` and `strings` in step. The
 * adapter shows only `strings`, so a tapped position indexes `datas` directly.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

/**
 * 选择大纲轮转科室
 */
class ChooseTurnGuideActivity : TransparentStatusBarActivity() {
    val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    /**
     * Holds the full Room records in the same order as strings. Index i in one list matches index
     * i in the other.
     */
    val datas = ArrayList<Room>()
    val strings = ArrayList<String>()
    val adapter: CenterTextAdapter by lazy {
        CenterTextAdapter(strings)
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    override fun initClick() {
        // The result reuses the launching intent with the chosen department's name and ids added.
        adapter.setOnItemClickListener { _, position ->
            setResult(Activity.RESULT_OK, intent.putExtra("standardSectionName", datas[position].standardSectionName)
                    .putExtra("standardSectionId", datas[position].id)
                    .putExtra("standardSectionId", datas[position].standardSectionId)
                    )
            finish()
        }
    }

    override fun initView() {
        setTitle("选择大纲轮转科室")
        lvList.setLayoutManager(LinearLayoutManager(this))
        // Mode.None turns off pull gestures, so the list is fetched only once, in initView.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)

        getData()
    }

    private fun getData() {
        // The request always asks for page 1.
        HttpManager.turnGuideList(1)
                .defaultScheduler()
                .subscribe(ChooseTurnGuideActivityDataSubscriber(this, true, this, this))
    }
}
