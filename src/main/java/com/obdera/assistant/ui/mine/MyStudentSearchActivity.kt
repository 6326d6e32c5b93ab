/*
 * Lists students with a search box and pull-to-refresh and load-more paging, and opens
 * StudentDetailActivity when a row is tapped. A submitted search stores the name filter and
 * restarts at page 1. getData chooses the endpoint by HuachuangApp.role. Three roles call
 * getStudentList with MyStudentSearchSimpleRequestSubscriber, and all other roles call students
 * with a role-chosen path and MyStudentSearchRequestSubscriber. Both subscribers fill datas and
 * roll the page back when a request fails.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.mine.adapter.StudentAdapter
import com.obdera.assistant.uitls.Const
import kotlinx.android.synthetic.main.activity_list_seacher.*
import org.jetbrains.anko.startActivity

/**
 * 我的学生
 * 搜索
 *
 */
class MyStudentSearchActivity : TransparentStatusBarActivity() {


    override fun setContentView() = R.layout.activity_list_seacher

    /**
     * Null means no name filter. The value is kept across refresh and load-more, so paging stays
     * within the current search.
     */
    private var name :String? = null
    val datas = ArrayList<Student>()
    val adapter:StudentAdapter by lazy { StudentAdapter(datas) }
    var page = 1
    override fun initClick() {
        // The row's staffId is sent under the key studentId.
        adapter.setOnItemClickListener{_,position->
            startActivity<StudentDetailActivity>( "studentId" to datas[position].staffId)
        }
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)

        lv_list.setOnRefreshListener(object :SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page+=1
                getData()
            }

        })

        lv_list.adapter = adapter
        getData()
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == 3) {
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                // An empty box stores null, which clears any earlier filter.
                name = et_search.text.toString().let { if (it.isNotEmpty()) it else null }
                page = 1
                getData()

            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    private fun getData() {

        //基地admin 和专业基地主任和专业部组长   才会  走下面这个接口
        if (HuachuangApp.role == "BaseAdministrator" || HuachuangApp.role == "MajorBaseDirector" || HuachuangApp.role == "MajorTeachSectionor") {
            HttpManager.getStudentList(null, page, name, null, null, Const.PAGE_SIZE).defaultScheduler().subscribe(MyStudentSearchSimpleRequestSubscriber(this, this, this))

        }else {
            // The tutor role reads from its own path, and every other role in this branch uses the
            // transfer-schedule path.
            val baseAddress = if (HuachuangApp.role == "tutor") "tutorschedule/getTutorStudentListByPage" else "transferschedule/getTransferStudentByTeacher"
            HttpManager.students(page, name, null, null, baseAddress).defaultScheduler().subscribe(MyStudentSearchRequestSubscriber(this, true, this, this, this))
        }

    }
}
