/*
 * Shows a paged, pull-to-refresh list of courses fetched by HttpManager.myLessons, in one of three
 * modes picked by the "type" intent extra. initView sets the title (in lesson mode it also adds a
 * right button that opens ChooseCourseActivity for a result), wires the list and loads page 1.
 * Refresh, load-more and an OK result all go through getData, which shares the page counter and
 * the datas list with the adapter. Tapping a row opens CourseDetailActivity with that course and a
 * flag for record mode.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.MyCourseAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyLessonsActivity :TransparentStatusBarActivity(){

    /**
     * Values for the "type" extra; the chosen value is also handed to MyCourseAdapter and sent
     * with every request.
     */
    companion object {
        const val  TYPE_LESSON = 0
        const val TYPE_RECORD = 1
        const val TYPE_SCHEDULE = 2
    }


    val lv_list by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * Read once on first access; a missing extra falls back to TYPE_LESSON.
     */
    val type by lazy { intent.getIntExtra("type", TYPE_LESSON) }
    val datas = arrayListOf<Course>()
    val adapter by lazy { MyCourseAdapter(datas, type) }

    /**
     * Page number sent with each request, starting at 1; refresh resets it to 1 and load-more
     * increments it before fetching.
     */
    var page = 1

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initClick() {
        adapter.setOnItemClickListener({ v, i ->
            startActivity<CourseDetailActivity>("data" to datas[i],"isRecord" to (type ==TYPE_RECORD))
        })
    }

    override fun initView() {
       // Only lesson mode gets the extra title-bar button; an unknown type leaves the title empty.
       val title = when(type){
           TYPE_LESSON->{
               titleBar.addRightButton("选课"){
                   startActivityForResult<ChooseCourseActivity>(1)
               }
               getString(R.string.my_course)
           }
           TYPE_RECORD->"上课记录"
           TYPE_SCHEDULE -> "年度教学计划"
           else ->""
       }
        setTitle(title)
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()

            }
        })
        lv_list.adapter = adapter
        getData()
    }

    private fun getData() {
        HttpManager.myLessons(page, type).defaultScheduler().subscribe(object : ResultDataSubscriber<Course>(this) {
            override fun onSuccess(t: Int, d: ArrayList<Course>) {
                lv_list.setRefreshing(false)
                // Page 1 replaces the list, so it is cleared first; later pages append to it.
                if (page == 1)
                    datas.clear()
                // t is checked against the number of rows already held: 0 shows the empty text,
                // equality shows the end text and adds nothing, anything else appends d. With t =
                // 25 and 20 rows held, a page of 5 is added; the next load-more finds 25 == 25 and
                // stops.
                if (t == 0) {
                    lv_list.setLoadMoreText(if(type == TYPE_RECORD)"暂无记录" else "暂无课程")
                } else if (t == datas.size) {
                    lv_list.setLoadMoreText("没有更多")
                } else
                    datas.addAll(d)
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String, data: Course) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.refreshing = false
                dismissDialog()
                if (page > 1)
                    page--
                // On this session-expired message the stored userId is removed and the user is
                // sent to log in; MainActivity is started first, so LoginActivity opens on top of
                // it.
                if(msg == "未登录或登录失效"){
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    /**
     * requestCode is not checked, so any OK result reloads from page 1; in this class only
     * ChooseCourseActivity is started for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            lv_list.refreshing = true
            page = 1
            getData()
        }
    }
}
