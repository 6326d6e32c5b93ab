/*
 * Shows a Task's content as a list header and pages through the entries HttpManager.checkTasks
 * returns for that task's id. datas is the same list the adapter renders, so getData changes it
 * and then notifies the adapter. page picks which page the next request fetches. Reaching the
 * bottom advances page, tapping an entry opens TaskReviewActivity for a result, and an OK result
 * restarts from page 1.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.TaskStudentAdapter
import kotlinx.android.synthetic.main.activity_tutor_task_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TutorTaskDetailActivity : TransparentStatusBarActivity() {


    /**
     * The adapter wraps this exact list, so changes made here appear after notifyDataSetChanged.
     */
    val datas = ArrayList<Task>()

    val adapter = TaskStudentAdapter(datas)
    /**
     * Read lazily from the "data" extra; the cast fails if the extra is missing or is not a Task.
     */
    private val task by lazy { intent.getSerializableExtra("data") as Task }

    override fun setContentView() = R.layout.activity_tutor_task_detail

    var page = 1

    override fun initClick() {

        adapter.setOnItemClickListener { _, it ->
            startActivityForResult<TaskReviewActivity>(1,"data" to datas[it])
        }

    }

    override fun initView() {
        setTitle("已发布")
        tv_action.gone()
        lv_student.setLayoutManager(LinearLayoutManager(this))

        // Only load-more at the bottom is used, so onRefresh is left empty.
        lv_student.setMode(SwipeRefreshRecyclerLayout.Mode.Bottom)

        lv_student.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                // Page is raised before the request; onError lowers it again so a retry asks for
                // the same page.
                page++
                getData()
            }



        })
        lv_student.adapter = adapter

        // Passing the list as parent with attachToRoot false gives the header fitting layout
        // params while the adapter attaches it.
        val headerView = layoutInflater.inflate(R.layout.layout_task_check_header,lv_student,false)
        val tv_description = headerView.findViewById<TextView>(R.id.tv_description)

        tv_description.text = task.content
        adapter.setHeaderView(headerView)

        getData()
    }


    private fun getData() {
        HttpManager.checkTasks(page, task.id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Task>(this){
                override fun onSuccess(
                    pageInfo: Int,
                    datas: ArrayList<Task>
                ) {
                    lv_student.setRefreshing(false)
                    if(page == 1){
                        this@TutorTaskDetailActivity.datas.clear()
                    }

                    // pageInfo is compared with the held count after any clear. On page 1 with
                    // pageInfo 12, the list is cleared to 0 and the items are added. On page 2
                    // with 12 held and pageInfo 12, nothing is added.
                    if(pageInfo == 0){
                        lv_student.setLoadMoreText("暂无数据")
                    } else if(pageInfo == this@TutorTaskDetailActivity.datas.size){
                        lv_student.setLoadMoreText("没有更多")
                    } else {
                        this@TutorTaskDetailActivity.datas.addAll(datas)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: Task?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lv_student.setRefreshing(false)
                    if (page > 1)
                        page -= 1
                    dismissDialog()
                    // Drops the stored userId, opens MainActivity with LoginActivity above it,
                    // then finishes the activity referenced by HuachuangApp.mainActivity.
                    if(msg == "未登录或登录失效"){
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }

                }

            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            // Resetting to 1 makes onSuccess clear the list before refilling it.
            page = 1
            getData()
        }
    }

}
