/*
 * Lets the user pick one course from a paged, searchable list and hands it back to the caller. The
 * activity holds the rows, the adapter, the search term and the page counter. getData sends the
 * current page and term, and a ChooseLessonSubscriber writes the reply back into those same
 * fields, so page must be set before each request. The first load runs from initView;
 * pull-to-refresh and a search both restart at page 1, and load-more moves forward. The confirm
 * button returns the selected course under the "data" key with RESULT_OK.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.mine.adapter.ChooseLessonAdapter

import kotlinx.android.synthetic.main.activity_recycler_with_search.*

class ChooseLessonActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int= R.layout.activity_recycler_with_search

    override fun initClick() {
        // A tap replaces the single selection held in adapter.checked, and a full notify rebinds
        // every row against the new pick.
        adapter.setOnItemClickListener { itemView, position ->
            adapter.checked=datas[position]
            adapter.notifyDataSetChanged()
        }
    }

    private var name:String? = null
    // Shared with ChooseLessonSubscriber, which clears it on page 1 and appends later pages; the
    // adapter wraps this same list, so notifying the adapter is enough after a change.
    val datas = arrayListOf<Course>()
    val adapter= ChooseLessonAdapter(datas)
    // Page of the next request, starting at 1; the subscriber reads it to tell a first page from a
    // later one and lowers it after a failed load-more.
    var  page=1
    override fun initView() {
        setTitle("选择课程")
        titleBar.addRightButton("确定", listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // With nothing selected the screen stays open and only a toast is shown.
                if (adapter.checked!=null) {
                    setResult(Activity.RESULT_OK, intent.putExtra("data", adapter.checked))
                    finish()
                }else{
                    myToast("请选择课程")
                }
            }
        })

        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).
                            hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    name = et_search.text.toString()
                    // An empty query is stored as null, so a cleared search box sends null rather
                    // than an empty string.
                    if (name!!.isNotEmpty()){

                    }else {
                        name=null
                    }
                    showDialog()
                    // A new query restarts at page 1 so the subscriber drops the previous query's
                    // rows before adding new ones.
                    page = 1
                    getData()
                }
                // Returning false leaves the editor action unconsumed.
                return false
            }
        })
        swipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        swipeRefreshLayout.setOnRefreshListener(object :
            SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // page is advanced before the request; a failed load steps it back.
                page++
                getData()
            }
        })
        swipeRefreshLayout.setAdapter(adapter)
        showDialog()
        getData()
    }
    private fun getData(){
        // The subscriber gets this activity as dialog owner, request helper and list holder, with
        // toasts turned on.
        HttpManager.teacherLessons(page, 0,name).defaultScheduler()
                .subscribe(ChooseLessonSubscriber(this, true, this,this, this))
    }
}
