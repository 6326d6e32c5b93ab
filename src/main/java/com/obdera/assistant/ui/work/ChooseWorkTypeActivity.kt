package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import org.jetbrains.anko.startActivityForResult

/**
 * Lets a student pick which kind of workload to report, then opens the form for that kind. A
 * saved form is passed back as RESULT_OK, so the work list reloads.
 */
class ChooseWorkTypeActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    // Same labels, in the same order, as the type filter of WorkListActivity.
    private val strings = arrayListOf("日常工作量", "临床带教", "阅读文献", "书写病历", "医疗管理工作")
    private val adapter by lazy { CenterTextAdapter(strings) }

    override fun initView() {
        setTitle("选择类型")
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, pos ->
            when (strings[pos]) {
                "日常工作量" -> startActivityForResult<AddDailyWork1Activity>(1)
                "临床带教" -> startActivityForResult<AddTeachWorkActivity>(1)
                "阅读文献" -> startActivityForResult<AddReadActivity>(1)
                "书写病历" -> startActivityForResult<AddSickNote1Activity>(1)
                "医疗管理工作" -> startActivityForResult<AddManageWorkActivity>(1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }
}
