/*
 * Shows a paged, pull-to-refresh list of TeacherTrain items filtered by the "id" extra. Each
 * request is handed to ChooseTrainDataSubscriber, which writes the results straight into this
 * activity's datas, adapter and lv_list. The page field is shared state: refresh resets it to 1
 * and load-more increments it before fetching, and the subscriber reads it to decide whether to
 * replace or append. Tapping an item opens a detail screen for a result, and an OK result there
 * closes this screen with OK as well.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.mine.adapter.ChooseTrainAdapter

import kotlinx.android.synthetic.main.activity_list_seacher.*

import org.jetbrains.anko.startActivityForResult

class ChooseTrainActivity : TransparentStatusBarActivity() {

    private val type by lazy { intent.getStringExtra("id") }
    var page = 1
    private var name: String? = null

    /**
     * The adapter holds this same list, so the subscriber's in-place changes show up only after
     * notifyDataSetChanged.
     */
    val datas = arrayListOf<TeacherTrain>()
    val adapter = ChooseTrainAdapter(datas)

    override fun initClick() {

        adapter.setOnItemClickListener { _, i ->
            startActivityForResult<TeacherTrainDetailActivity>(1,"data" to datas[i])
        }
    }
    override fun initView() {
        setTitle(intent.getStringExtra("title"))

        et_search.gone()

        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.adapter = adapter
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is bumped before the request so the subscriber sees the new value and
                // appends instead of clearing.
                page++
                getData()
            }

        })

        getData()
    }

    private fun getData() {
        // This activity is passed as the base activity, as the request helper and as the list
        // owner.
        HttpManager.teacherTrainList(page, name, type).defaultScheduler()
            .subscribe(ChooseTrainDataSubscriber(this, true, this, this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any child returning OK, whatever its request code, makes this screen return OK and
        // close.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.activity_list_seacher

}
