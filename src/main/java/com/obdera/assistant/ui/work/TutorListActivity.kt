package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherList
import com.obdera.assistant.ui.work.adapter.MyTutorAdapter
import kotlinx.android.synthetic.main.activity_recycler_with_search.*
import org.jetbrains.anko.startActivityForResult

class TutorListActivity:TransparentStatusBarActivity() {
    /**
     * Null means no filter, so an empty search box clears the name filter.
     */
    private var name:String?=null
    internal val datas=ArrayList<Teacher>()
    internal val adapter= MyTutorAdapter(datas)
    /**
     * 1-based page index; page 1 replaces the list and later pages append to it.
     */
    internal var page=1
    override fun initView() {
        title="已选择的指导老师"
        titleBar.addRightButton("指导老师",clickListener = View.OnClickListener {
            startActivityForResult<ChooseTutorActivity>(1)
        })
        // Returning false leaves the editor action to the default handling after the search runs.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus!!.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
                // The text is read before page is reset, so the new query starts from page 1.
                name=et_search.text.toString().let {
                    if (it.isNotEmpty()) it else null
                }
                showDialog()
                page=1
                getData()
            }
            false
        }
        swipeRefreshLayout.layoutManager=LinearLayoutManager(this)
        swipeRefreshLayout.onRefreshListener=object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page=1
                getData()
            }

            override fun onLoadMore() {
                // The page is increased before the request is made; a failed request steps it
                // back.
                page++
                getData()
            }

        }
        swipeRefreshLayout.adapter=adapter
        showDialog()
        getData()
    }
    private fun getData(){
        HttpManager.myTutorList(page,name)
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<Any?>(this){
                override fun onSuccess(data: Any?) {
                    val it=data as TeacherList?
                    swipeRefreshLayout.isRefreshing=false
                    dismissDialog()
                    if (it!=null){
                        // On page 1 old rows are cleared before the counts are compared. For
                        // example, with total 5 and 5 rows already loaded, the list shows "没有更多"
                        // and nothing is appended.
                        if (page==1) datas.clear()
                        if (it.total == 0){
                            // A total of 0 adds no rows and shows the empty-list text in the
                            // footer.
                            swipeRefreshLayout.setLoadMoreText("暂无已选指导老师")
                        }else{
                            // Rows are appended only while fewer than total are held, so a page
                            // that would go past total is dropped.
                            if (it.total==datas.size){
                                swipeRefreshLayout.setLoadMoreText("没有更多")
                            }else{
                                datas.addAll(it.rows)
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    swipeRefreshLayout.isRefreshing=false
                    if (page > 1) page--
                    dismissDialog()
                }

            })
    }

    override fun setContentView()= R.layout.activity_recycler_with_search

    /**
     * Any RESULT_OK return, with any request code, reloads from page 1 so a newly chosen tutor
     * shows up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode== Activity.RESULT_OK){
            swipeRefreshLayout.isRefreshing=true
            page=1
            getData()
        }

    }

    override fun initClick() {

    }
}
