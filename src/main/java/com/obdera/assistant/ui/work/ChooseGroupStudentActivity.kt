/*
 * Lets the user pick students from a paged, searchable list that is fetched from the
 * "studentgroup/getNoGroupStudent" endpoint, and hands the picks back to the calling screen.
 * initView wires the list and loads page 1; a search resets the page with a name filter and
 * load-more asks for the next page, both through getData. getData fills the shared datas list that
 * the adapter shows, taps toggle entries in the adapter's checked collection, and the confirm
 * button returns that collection as the activity result. In "edit" mode the students passed in
 * through the intent are listed ahead of the fetched ones.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.ChooseGroupStudentAdapter

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_list_seacher.*

import org.jetbrains.anko.startActivity

/**
 * 选择分组学生
 */
class ChooseGroupStudentActivity : TransparentStatusBarActivity() {
    companion object {
        const val TYPE_GROUP = 3
    }

    private var name: String? = null
    /**
     * Read once from the "data" extra and also given to the adapter; in "edit" mode these entries
     * are put at the top of page 1.
     */
    internal val studentList by lazy { intent.getSerializableExtra("data") as ArrayList<Student> }
    internal val type by lazy { intent.getStringExtra("type") }
    internal val datas = ArrayList<Student>()
    internal val adapter by lazy { ChooseGroupStudentAdapter(datas, studentList) }
    internal var page = 1
    override fun setContentView() = R.layout.activity_list_seacher

    override fun initClick() {

        // Tapping a row toggles that student in or out of the adapter's checked collection, then
        // redraws the whole list so the change shows.
        adapter.setOnItemClickListener { view, position ->
            if (adapter.checked.contains(datas[position])) {
                adapter.checked.remove(datas[position])
            } else {
                adapter.checked.add(datas[position])
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        title = "选择学生"
        titleBar.addRightButton("确定", onClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (adapter.checked.isEmpty()) {
                    myToast("请选择学生")
                } else {
                    val intent = Intent()
                    // Checked students go back under the same "data" key this screen reads its
                    // input from.
                    intent.putExtra("data", adapter.checked as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, id: Int, p2: KeyEvent?): Boolean {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = et_search.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                            currentFocus.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                    )

                    // Blank input becomes null, so the next request is sent without a name filter.
                    name = et_search.text.toString().run { if (isNotEmpty()) this else null }
                    // A new search starts at page 1, which makes getData clear the old rows before
                    // adding the new ones.
                    page = 1
                    getData()
                }
                // Returning false leaves the editor action unconsumed after the search has
                // started.
                return false
            }
        })
        lv_list.setLayoutManager(LinearLayoutManager(this@ChooseGroupStudentActivity))
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Bottom)
        // Bottom mode only allows loading more, so onRefresh has nothing to do.
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                // The page is raised before the request and is lowered again if the request fails.
                page++
                getData()
            }
        })
        lv_list.setAdapter(adapter)
        getData()
    }


    private fun getData() {
        val flowable = HttpManager.students(page, name, null, null, "studentgroup/getNoGroupStudent")
        defaultScheduler(flowable)
                .subscribe(object : ResultDataSubscriber<Student>(this@ChooseGroupStudentActivity) {
                    override fun onSuccess(totalNum: Int, data: ArrayList<Student>) {
                        lv_list.setRefreshing(false)
                        // Only page 1 replaces the list; every later page is appended.
                        if (page == 1) {
                            datas.clear()
                            if (type == "edit") {
                                datas.addAll(studentList)
                            }
                        }
                        datas.addAll(data)
                        // In "edit" mode the prepended students are left out of the count: with
                        // totalNum 25 and 3 passed-in students, the end is reached when datas
                        // holds 28, and the label shows 28.
                        if (totalNum == 0) {
                            lv_list.setLoadMoreText("暂无可选学生")
                        } else if ("edit" == type && totalNum == datas.size - studentList.size) {
                            //如果界面上显示的数量大于等于请求的所有数量，显示没有更多了
                            lv_list.setLoadMoreText("没有更多 共" + (totalNum + studentList.size) + "条")
                        } else if ("edit" != type && totalNum == datas.size) {
                            //如果是创建群组 没有更多了就可以说明没有了
                            lv_list.setLoadMoreText("没有更多 共" + totalNum + "条")
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // The single-object success callback only closes the loading dialog.
                    override fun onSuccess(msg: String, data: Student?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    // Besides undoing the page step, a "not logged in or login expired" message
                    // removes the stored userId, opens MainActivity and then LoginActivity on top
                    // of it, and finishes the main activity held by the app.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        if (page > 1) page--
                        lv_list.setRefreshing(false)
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

}
