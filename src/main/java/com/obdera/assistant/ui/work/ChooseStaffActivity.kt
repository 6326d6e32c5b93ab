/*
 * Shows a searchable, server-paged list of staff the user can tick, and returns the ticked entries
 * to the caller in the "data" extra with RESULT_OK. The caller passes the staff already chosen in
 * the "data" extra and a mode in the "type" extra. getData asks for the page in `page`, filtered
 * by `name`. ChooseStaffActivityDataSubscriber writes the reply into `datas` and `mapList` and
 * refreshes the adapter. A search sets `page` back to 1, which makes the subscriber clear the rows
 * first.
 */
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
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.ui.work.adapter.ChooseStaffAdapter
import kotlinx.android.synthetic.main.activity_list_seacher.*

class ChooseStaffActivity : TransparentStatusBarActivity() {
    private var name: String? = null
    // Maps the id of each preselected staff to itself. The subscriber fills it, and "edit" mode
    // reads it here to leave those staff out of the result.
    val mapList: MutableMap<String, String> = HashMap(2)
    // This is an unchecked cast, so the caller must put an ArrayList of Staff under "data". The
    // adapter gets this list too.
    val studentList: ArrayList<Staff> by lazy { intent.getSerializableExtra("data") as ArrayList<Staff> }
    // These are the rows on screen. The subscriber clears them for page 1 and appends to them for
    // later pages.
    val datas = ArrayList<Staff>()
    val adapter: ChooseStaffAdapter by lazy { ChooseStaffAdapter(datas, studentList) }
    val type: String? by lazy { intent.getStringExtra("type") }
    // The page number starts at 1. Load-more raises it, and the subscriber lowers it again when a
    // later page fails.
    var page = 1

    override fun setContentView() = R.layout.activity_list_seacher

    override fun initClick() {
        // A tap toggles the staff in adapter.checked. contains and remove use Staff equality, and
        // the whole list is redrawn afterwards.
        adapter.setOnItemClickListener { _, position ->
            if (adapter.checked.contains(datas[position])) {
                adapter.checked.remove(datas[position])
            } else {
                adapter.checked.add(datas[position])
            }
            adapter.notifyDataSetChanged()

        }
    }

    override fun initView() {
        setTitle("选择人员")
        titleBar.addRightButton("确定", onClickListener = View.OnClickListener {
            if (adapter.checked.isEmpty()) myToast("请选择学生")
            else {
                val intent = Intent()
                val checked = adapter.checked
                // In "edit" mode only checked staff whose id is absent from mapList are returned.
                // For example, with A and B preselected and C newly ticked, the result holds only
                // C.
                if (type == "edit") {
                    val list = ArrayList<Staff>()
                    checked.forEach {
                        if (mapList[it.id].isNullOrEmpty()) {
                            list.add(it)
                        }
                    }
                    intent.putExtra("data", list)
                } else
                    intent.putExtra("data", checked)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        // On the search key the keyboard is hidden, empty text becomes a null filter, and the list
        // restarts at page 1. Returning false still lets the editor's own handling run.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                name = et_search.text.toString().run { if (length > 0) this else null }
                page = 1
                getData()
            }
            false
        }
        lv_list.setLayoutManager(LinearLayoutManager(this))
        // Only pull-up load-more is active, and onRefresh does nothing.
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Bottom)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                page++
                getData()
            }

        })
        lv_list.setAdapter(adapter)
        getData()
    }

    private fun getData() {
        // The same activity is passed as the dialog owner, the request helper and the owner whose
        // fields the subscriber updates.
        HttpManager.staffList(page, name, null, null, "staff/listStaffPageByStudentAndTeacher").defaultScheduler().subscribe(ChooseStaffActivityDataSubscriber(this, true, this, this))
    }

    companion object {
        const val TYPE_GROUP = 3
    }

}
