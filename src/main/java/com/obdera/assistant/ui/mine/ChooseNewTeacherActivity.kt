/*
 * Lets the user pick one teacher from a paged, searchable list and returns that teacher's name, id
 * and majorId. The activity holds the rows, the adapter, the search term and the page. getData
 * requests the current page and term, and a ChooseNewTeacherSubscriber writes the reply back into
 * those same fields. Searching and pull-to-refresh restart at page 1, and load-more moves forward.
 * The first request runs from initView, with the progress dialog showing until the subscriber
 * dismisses it.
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
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.ui.mine.adapter.ChooseTeacherAdapter

import kotlinx.android.synthetic.main.activity_recycler_with_search.*

class ChooseNewTeacherActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int= R.layout.activity_recycler_with_search

    override fun initClick() {
        // A tap replaces the single selection held in adapter.checked, and a full notify rebinds
        // every row against it.
        adapter.setOnItemClickListener { itemView, position ->
            adapter.checked=datas[position]
            adapter.notifyDataSetChanged()
        }
    }

    private var name:String? = null
    // Filled and cleared only by ChooseNewTeacherSubscriber; the adapter wraps this same list, so
    // a notify is all that is needed after a change.
    val datas = arrayListOf<Teacher>()
    val adapter= ChooseTeacherAdapter(datas)
    // Current page; the subscriber reads it to decide whether to clear the rows and steps it back
    // after a failed load-more.
    var  page=1
    override fun initView() {
        setTitle("选择授课老师")
        titleBar.addRightButton("确定", listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (adapter.checked!=null) {
                    // The teacher object itself is not returned; callers read three separate
                    // extras, "name", "id" and "majorId", all taken from the selected row.
                    setResult(Activity.RESULT_OK, intent.putExtra("name", adapter.checked!!.name).putExtra("id", adapter.checked!!.id).putExtra("majorId",adapter.checked!!.majorId))
                    finish()
                }else{
                    myToast("请选择授课老师")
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
                    // Blank input becomes null so the request carries null rather than an empty
                    // name.
                    if (name!!.isNotEmpty()){

                    }else {
                        name=null
                    }
                    showDialog()
                    // Reset before the request so the subscriber clears the previous results
                    // instead of appending to them.
                    page = 1
                    getData()
                }
                // false leaves the editor action unconsumed.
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
                // Incremented before the request; a failed load rolls it back.
                page++
                getData()
            }
        })
        swipeRefreshLayout.setAdapter(adapter)
        showDialog()
        getData()
    }
    private fun getData(){
        // Unlike the course list, this request takes only page and name, and the subscriber has no
        // toast flag.
        HttpManager.newLessonTeacher(page, name).defaultScheduler()
                .subscribe(ChooseNewTeacherSubscriber(this, this, this))
    }
}
